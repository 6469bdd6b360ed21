package kr.co.renvetor.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import kr.co.renvetor.conf.Config;
import kr.co.renvetor.log.Logger;
import kr.co.renvetor.log.LoggerFactory;

/**
 * 이미지를 Resize 및 배너 생성할 Utility Class
 * 
 */
public class ImageUtility {
	/**
	 * Logger
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * textUtility
	 */
	private static TextUtility textUtility = new TextUtility();

	/**
	 * 이미지를 Resize
	 * 
	 * @param source 원본 이미지
	 * @param target Resize 후 이미지
	 * @param width Resize 후 이미지 너비
	 * @param height Resize 후 이미지 높이
	 * @throws Exception
	 */
	public void resize(String source, String target, int width, int height) throws Exception {
		resize(source, target, width, height, 75);
	}
	
	/**
	 * 이미지를 Resize
	 * 
	 * @param source 원본 이미지
	 * @param target Resize 후 이미지
	 * @param width Resize 후 이미지 너비
	 * @param height Resize 후 이미지 높이
	 * @param quality Resize 후 이미지 품질
	 * @throws Exception
	 */
	public void resize(String source, String target, int width, int height, int quality) throws Exception {
		byte[] bs = textUtility.lpadbyte(Integer.toString(source.getBytes().length), 4, "0");
		byte[] bt = textUtility.lpadbyte(Integer.toString(target.getBytes().length), 4, "0");
		byte[] bw = textUtility.lpadbyte(Integer.toString(Integer.toString(width).getBytes().length), 4, "0");
		byte[] bh = textUtility.lpadbyte(Integer.toString(Integer.toString(height).getBytes().length), 4, "0");
		byte[] bq = textUtility.lpadbyte(Integer.toString(Integer.toString(quality).getBytes().length), 4, "0");
		
		byte[] TAIL = new byte[] { (byte) 0xFF };

		DataOutputStream dos = null;
		DataInputStream dis = null;
		ByteArrayOutputStream baos = null;
		
		Socket socket = null;
		
		try {
			socket = new Socket(Config.getString("system.resizing.ip"), Config.getInt("system.resizing.port"));

			dos = new DataOutputStream(socket.getOutputStream());
			dos.write(bs);
			dos.write(bt);
			dos.write(bw);
			dos.write(bh);
			dos.write(bq);

			dos.write(source.getBytes());
			dos.write(target.getBytes());
			dos.write(Integer.toString(width).getBytes());
			dos.write(Integer.toString(height).getBytes());
			dos.write(Integer.toString(quality).getBytes());
			
			dos.write(TAIL);
			dos.flush();

			dis = new DataInputStream(socket.getInputStream());
			baos = new ByteArrayOutputStream();

			for (;;) {
				byte b = dis.readByte();

				if (b == (byte) 0xFF)
					break;

				baos.write(b);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try { dos.close(); } catch (Exception e) { }
			try { dis.close(); } catch (Exception e) { }
			try { baos.close(); } catch (Exception e) { }
			
			try { socket.close(); } catch (Exception e) { }
		}
	}
	
	/**
	 * 배너를 생성
	 * 
	 * @param jsonData 배너 이미지 JSON
	 * @return 생성된 배너 이미지
	 * @throws Exception
	 */
	public String send(String jsonData) throws Exception {
		Socket socket = null;

		DataOutputStream dos = null;
		DataInputStream dis = null;

		try {
			socket = new Socket(Config.getString("system.resizing.ip"), Config.getInt("system.resizing.banner.port"));

			dos = new DataOutputStream(socket.getOutputStream());
			dos.writeUTF(jsonData);

			logger.debug("send jsondata Banner generator ");

			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

			logger.debug("DataInputStream.................. ");

			String result = dis.readUTF();

			logger.debug("complete data Banner generator  : {} ", result);

			return result;
		} catch (Exception e) {
			throw e;
		} finally {
			try { dis.close(); } catch (Exception e) { }
			try { dos.close(); } catch (Exception e) { }
			try { socket.close(); } catch (Exception e) { }
		}
	}
	
	/**
	 * 배너를 생성
	 * 
	 * @param jsonData 배너 이미지 JSON
	 * @param ip 배너 생성기 IP
	 * @param port 배너 생성기 Port
	 * @return 생성된 배너 이미지
	 * @throws Exception
	 */
	public String send(String jsonData, String ip, int port) throws Exception {
		Socket socket = null;

		DataOutputStream dos = null;
		DataInputStream dis = null;

		try {
			socket = new Socket(ip, port);

			dos = new DataOutputStream(socket.getOutputStream());
			dos.writeUTF(jsonData);

			logger.debug("send jsondata ");

			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

			logger.debug("DataInputStream.................. ");

			String result = dis.readUTF();

			logger.debug("complete data  : {} ", result);

			return result;
		} catch (Exception e) {
			throw e;
		} finally {
			try { dis.close(); } catch (Exception e) { }
			try { dos.close(); } catch (Exception e) { }
			try { socket.close(); } catch (Exception e) { }
		}
	}
}
