// Stand-in for the image resizing server and banner generator that the library talks to. It is
// not this project's code: it does the resizing with ImageIO, and answers the banner request with
// a result computed from it (no banner is drawn). Run it from its source file, json-simple on the
// class path:
//   java -cp <json-simple.jar> stubs/resizing/ResizingServer.java [path/to/overpass.properties]
// It listens on 127.0.0.1 on system.resizing.port (ImageUtility.resize),
// system.resizing.banner.port (ImageUtility.send) and system.resizing2.port (ResizingClient).

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ResizingServer {

    interface Handler {
        void handle(Socket socket) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "src/main/resources/overpass.properties")) {
            properties.load(in);
        }
        listen(Integer.parseInt(properties.getProperty("system.resizing.port").trim()), ResizingServer::resizeOne);
        listen(Integer.parseInt(properties.getProperty("system.resizing.banner.port").trim()), ResizingServer::banner);
        listen(Integer.parseInt(properties.getProperty("system.resizing2.port").trim()), ResizingServer::resizeMany);
        System.out.println("resizing stand-in listening on 127.0.0.1");
    }

    static void listen(int port, Handler handler) throws Exception {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    handler.handle(socket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Five 4-byte ASCII lengths, the five values, a 0xFF tail; the reply ends in 0xFF. */
    static void resizeOne(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int[] lengths = new int[5];
        for (int i = 0; i < 5; i++) {
            lengths[i] = Integer.parseInt(new String(read(in, 4)));
        }
        String[] values = new String[5];
        for (int i = 0; i < 5; i++) {
            values[i] = new String(read(in, lengths[i]));
        }
        in.readByte();
        resize(values[0], values[1], Integer.parseInt(values[2]), Integer.parseInt(values[3]), Integer.parseInt(values[4]));
        OutputStream out = socket.getOutputStream();
        out.write(("OK " + values[1]).getBytes());
        out.write(0xFF);
        out.flush();
    }

    /** Reads the JSON request whole, writes each size, replies how many images it wrote. */
    static void resizeMany(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        JSONObject json = null;
        while (json == null) {
            int n = in.read(buffer);
            if (n < 0) {
                return;
            }
            request.write(buffer, 0, n);
            try {
                json = (JSONObject) new JSONParser().parse(request.toString("UTF-8"));
            } catch (ParseException incomplete) {
            }
        }
        int count = 0;
        for (Object item : (Iterable<?>) json.get("sizes")) {
            Map<?, ?> size = (Map<?, ?>) item;
            resize((String) json.get("source_path"), (String) size.get("target_path"),
                    ((Number) size.get("width")).intValue(), ((Number) size.get("height")).intValue(),
                    ((Number) json.get("quality")).intValue());
            count++;
        }
        socket.getOutputStream().write(("OK " + count + " images").getBytes());
    }

    /** writeUTF JSON in, writeUTF result out: the request's keys and its length. */
    static void banner(Socket socket) throws Exception {
        String request = new DataInputStream(socket.getInputStream()).readUTF();
        JSONObject json = (JSONObject) new JSONParser().parse(request);
        JSONObject result = new JSONObject();
        result.put("result", "OK");
        result.put("keys", String.join(",", new TreeSet<String>(json.keySet())));
        result.put("length", request.length());
        new DataOutputStream(socket.getOutputStream()).writeUTF(result.toJSONString());
    }

    static byte[] read(DataInputStream in, int length) throws Exception {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    static void resize(String source, String target, int width, int height, int quality) throws Exception {
        BufferedImage image = ImageIO.read(new File(source));
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        File file = new File(target);
        file.getAbsoluteFile().getParentFile().mkdirs();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        file.delete();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(scaled, null, null), param);
        }
        writer.dispose();
    }
}
