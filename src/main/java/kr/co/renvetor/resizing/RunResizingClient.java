/*
 * Sends one resize request. It builds a Resizing with a goods number, image sequence, source path,
 * quality 80 and fourteen square sizes, then passes it to ResizingClient.resize.
 */
package kr.co.renvetor.resizing;

import java.io.IOException;

/**
 * resizing 클라이언트 테스트 메인 class.
 *
 */
public class RunResizingClient {

	public static void main(String[] args) throws IOException {
		// An anonymous subclass with an instance initializer. Its setter calls run after the
		// Resizing constructor, so quality 80 replaces the seeded 75.
		ResizingClient resizingClient = new ResizingClient(new Resizing() {
			private static final long serialVersionUID = 1L;

			{
				setGoods_no("1312000008");
				setImg_seq("0000001");
				setSource_path("/nasdata_overpass/upload/test/source/1312000008_0000001.jpg");
				setQuality(80);
				// Each call appends one map to the shared sizes list in call order, from 70 up to
				// 550. Width equals height every time, so each target is square.
				addSize(70, 70, "/nasdata_overpass/upload/test/target/1312000008_0000001_70.jpg");
				addSize(90, 90, "/nasdata_overpass/upload/test/target/1312000008_0000001_90.jpg");
				addSize(110, 110, "/nasdata_overpass/upload/test/target/1312000008_0000001_110.jpg");
				addSize(120, 120, "/nasdata_overpass/upload/test/target/1312000008_0000001_120.jpg");
				addSize(140, 140, "/nasdata_overpass/upload/test/target/1312000008_0000001_140.jpg");
				addSize(150, 150, "/nasdata_overpass/upload/test/target/1312000008_0000001_150.jpg");
				addSize(160, 160, "/nasdata_overpass/upload/test/target/1312000008_0000001_160.jpg");
				addSize(200, 200, "/nasdata_overpass/upload/test/target/1312000008_0000001_200.jpg");
				addSize(220, 220, "/nasdata_overpass/upload/test/target/1312000008_0000001_220.jpg");
				addSize(270, 270, "/nasdata_overpass/upload/test/target/1312000008_0000001_270.jpg");
				addSize(280, 280, "/nasdata_overpass/upload/test/target/1312000008_0000001_280.jpg");
				addSize(320, 320, "/nasdata_overpass/upload/test/target/1312000008_0000001_320.jpg");
				addSize(330, 330, "/nasdata_overpass/upload/test/target/1312000008_0000001_330.jpg");
				addSize(550, 550, "/nasdata_overpass/upload/test/target/1312000008_0000001_550.jpg");
			}
		});
	
		// Any IOException from connecting or writing leaves main unhandled.
		resizingClient.resize();
	}
}
