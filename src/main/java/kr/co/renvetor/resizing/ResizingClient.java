package kr.co.renvetor.resizing;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import kr.co.renvetor.conf.Config;

import org.json.simple.JSONObject;

/**
 *  NIO를 이용한 이미지 처리 서버에 이미지 처리 요청을 보낸다.
 * 
 */
public class ResizingClient {
	// Resizing 객체는 이미지 처리를 위한 상세 정보를 가지고 있다.
	private Resizing resizing;
	
	/**
	 * 생성자
	 * @param resizing 이미지 처리 상세 정보를 갖는 Resizing 객체
	 */
	public ResizingClient(Resizing resizing) {
		// One client sends one request built from this map. The map is read again when the channel
		// becomes writable.
		this.resizing = resizing;
	}
	
	/**
	 * Resizing 서버에 이미지 처리 요청
	 */
	public void resize() throws IOException {
		// NIO를 이용하는 SocketChannel을 생성한다.
		// Socket 타입의 Channel은 소켓 간의 네트웍을 이용한 데이터 전송을 담당한다.
		SocketChannel clientChannel = SocketChannel.open();
		Selector selector = null;
		try {
		
			// non-blocking 모드로 설정한다.
			clientChannel.configureBlocking(false);
		
			// 이미지 처리 서버에 접속한다.
			clientChannel.connect(new InetSocketAddress(Config.getString("system.resizing2.ip"), Config.getInt("system.resizing2.port")));
		
			// 셀렉터를 생성한다.
			selector = Selector.open();
		
			// 셀렉터에서 응답을 수신할 수 있도록 등록한다. SelectionKey.OP_CONNECT는 Connect에 대한 응답을 받을 수 있도록 설정한다.
			clientChannel.register(selector, SelectionKey.OP_CONNECT);
		
			// 셀렉터에서 동작을 준비한 SelectionKey가 없으면 종료한다.
			while (selector.isOpen() && selector.select() > 0) {
			
				// 셀렉션 키를 가져온다.
				Set<SelectionKey> keys = selector.selectedKeys();
				Iterator<SelectionKey> iterator = keys.iterator();
			
				while (iterator.hasNext()) {
				
					// 셀렉션 키를 가져온 후 바로 삭제한다.
					SelectionKey key = iterator.next();
					// Removed right away; otherwise the key stays in the selected set and is handled
					// again on the next select.
					iterator.remove();
				
					SocketChannel socketChannel = (SocketChannel) key.channel();
				
					// The handshake must finish here before OP_WRITE is registered.
					if (key.isConnectable()) {
						// 연결 대기중인 것이 있다면 연결을 완료한다.
						if (socketChannel.isConnectionPending()) {
							socketChannel.finishConnect();
						}
						// 연결이 완료된 시점. Write 작업을 등록한다.
						// 쓰기 작업이 가능할 때 셀렉터에 등록
						socketChannel.register(selector, SelectionKey.OP_WRITE);
					} else if (key.isWritable()) {
						// 쓰기 작업이 가능한 상태에서 쓰기 작업을 시작한다.
						// 논블로킹 모드로 변경한다.
						socketChannel.configureBlocking(false);
					
						// With no sizes, nothing is sent and both the channel and the selector are
						// closed. Closing the selector ends the outer loop.
						if (resizing.getSizes().size() > 0) {
							// The whole map is serialized, including goods_no, img_seq, source_path
							// and quality. getBytes uses the platform default charset.
							ByteBuffer byteBuffer = ByteBuffer.wrap(JSONObject.toJSONString(resizing).getBytes());
						
							// 논블로킹 write는 일부만 보낼 수 있으므로 남은 바이트를 모두 보낸다.
							while (byteBuffer.hasRemaining()) {
								socketChannel.write(byteBuffer);
							}
							byteBuffer.clear();
						
							// 서버의 응답을 수신할 수 있도록 등록한다.
							socketChannel.register(selector, SelectionKey.OP_READ);
						} else {
							// 요청할 이미지 사이즈가 없으므로 SocketChannel을 닫는다.
							socketChannel.close();
							selector.close();
						}
					} else if (key.isReadable()) {
						// 읽기 작업이 가능한 경우
						// 논블로킹 모드로 변경
						socketChannel.configureBlocking(false);
					
						// 서버 응답을 받기 위한 버퍼 생성
						ByteBuffer byteBuffer = ByteBuffer.allocate(20);
					
						// 읽기 요청에 대한 응답을 수신 처리한다.
						if (key.isReadable() && socketChannel.read(byteBuffer) > 0) {
							// A single read of at most 20 bytes is taken as the reply.
							byteBuffer.flip();
						
							System.out.println("received : " + new String(byteBuffer.array(), 0, byteBuffer.limit()));
						
							byteBuffer.clear();
						}
					
						// 작업이 완료되었으므로 SocketChannel 및 Selector를 닫는다.
						socketChannel.close();
						// Closing the selector makes isOpen false, which ends the outer loop after one
						// reply.
						selector.close();
					}
				}
			}
		} finally {
			// 실패한 경우에도 SocketChannel 및 Selector를 닫는다.
			clientChannel.close();
			if (selector != null) {
				selector.close();
			}
		}
	}
}
