package kr.co.renvetor.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import kr.co.renvetor.conf.Config;

import org.apache.commons.io.FileUtils;

public class FileUtility {
	/**
	 * 로컬 파일을 String으로 읽기
	 * 
	 * @param file_path 읽을 파일 경로
	 * @return 파일을 읽은 String
	 * @throws Exception
	 */
	public String readFile(String file_path) throws Exception {
		return readFile(new File(file_path));
	}
	
	/**
	 * 로컬 파일을 String으로 읽기
	 * 
	 * @param file_path 읽을 파일 경로
	 * @param encoding 읽을 파일 인코딩
	 * @return 파일을 읽은 String
	 * @throws Exception
	 */
	public String readFile(String file_path, String encoding) throws Exception {
		return readFile(new File(file_path), encoding);
	}
	
	/**
	 * 로컬 파일을 String으로 읽기
	 * 
	 * @param file 읽을 파일
	 * @return 파일을 읽은 String
	 * @throws Exception
	 */
	public String readFile(File file) throws Exception {
		return readFile(file, Config.getString("file.encoding"));
	}
	
	/**
	 * 로컬 파일을 String으로 읽기
	 * 
	 * @param file 읽을 파일
	 * @param encoding 읽을 파일 인코딩
	 * @return 파일을 읽은 String
	 * @throws Exception
	 */
	public String readFile(File file, String encoding) throws Exception {
		return FileUtils.readFileToString(file, encoding);
	}
	
	/**
	 * 로컬 파일을 List로 읽기
	 * 
	 * @param file_path 읽을 파일 경로
	 * @return 파일을 읽은 List
	 * @throws Exception
	 */
	public List<String> readLines(String file_path) throws Exception {
		return readLines(new File(file_path), Config.getString("file.encoding"));
	}
	
	/**
	 * 로컬 파일을 List로 읽기
	 * 
	 * @param file_path 읽을 파일 경로
	 * @param encoding 읽을 파일 인코딩
	 * @return 파일을 읽은 List
	 * @throws Exception
	 */
	public List<String> readLines(String file_path, String encoding) throws Exception {
		return readLines(new File(file_path), encoding);
	}
	
	/**
	 * 로컬 파일을 List로 읽기
	 * 
	 * @param file 읽을 파일
	 * @return 파일을 읽은 List
	 * @throws Exception
	 */
	public List<String> readLines(File file) throws Exception {
		return readLines(file, Config.getString("file.encoding"));
	}
	
	/**
	 * 로컬 파일을 List로 읽기
	 * 
	 * @param file 읽을 파일
	 * @param encoding 읽을 파일 인코딩
	 * @return 파일을 읽은 List
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<String> readLines(File file, String encoding) throws Exception {
		return FileUtils.readLines(file, encoding);
	}
	
	/**
	 * 로컬 파일을 String으로 쓰기<br/>
	 * 파일이 존재하지 않을 경우 생성.
	 * 
	 * @param file_path 쓸 파일 경로
	 * @param contents 쓸 String
	 * @throws Exception
	 */
	public void writeFile(String file_path, String contents) throws Exception {
		writeFile(new File(file_path), contents, Config.getString("file.encoding"));
	}
	
	/**
	 * 로컬 파일을 String으로 쓰기<br/>
	 * 파일이 존재하지 않을 경우 생성.
	 * 
	 * @param file_path 쓸 파일 경로
	 * @param contents 쓸 String
	 * @param encoding 쓸 String의 인코딩
	 * @throws Exception
	 */
	public void writeFile(String file_path, String contents, String encoding) throws Exception {
		writeFile(new File(file_path), contents, encoding);
	}
	
	/**
	 * 로컬 파일을 String으로 쓰기<br/>
	 * 파일이 존재하지 않을 경우 생성.
	 * 
	 * @param file 쓸 파일
	 * @param contents 쓸 String
	 * @throws Exception
	 */
	public void writeFile(File file, String contents) throws Exception {
		writeFile(file, contents, Config.getString("file.encoding"));
	}
	
	/**
	 * 로컬 파일을 String으로 쓰기<br/>
	 * 파일이 존재하지 않을 경우 생성.
	 * 
	 * @param file 쓸 파일
	 * @param contents 쓸 String
	 * @param encoding 쓸 String의 인코딩
	 * @throws Exception
	 */
	public void writeFile(File file, String contents, String encoding) throws Exception {
		FileUtils.writeStringToFile(file, contents, encoding);
		setReadable(file);
	}
	
	/**
	 * 로컬 파일을 List로 쓰기<br/>
	 * 파일이 존재하지 않을 경우 생성.
	 * 
	 * @param file_path 쓸 파일 경로
	 * @param lines 쓸 List
	 * @throws Exception
	 */
	public void writeLines(String file_path, Collection<?> lines) throws Exception {
		File file = new File(file_path);
		FileUtils.writeLines(file, Config.getString("file.encoding"), lines);
		setReadable(file);
	}
	
	/**
	 * 로컬 파일을 List로 쓰기<br/>
	 * 파일이 존재하지 않을 경우 생성.
	 * 
	 * @param file_path 쓸 파일 경로
	 * @param lines 쓸 List
	 * @param encoding 쓸 List의 인코딩
	 * @throws Exception
	 */
	public void writeLines(String file_path, Collection<?> lines, String encoding) throws Exception {
		File file = new File(file_path);
		FileUtils.writeLines(file, encoding, lines);
		setReadable(file);
	}
	
	/**
	 * 로컬 파일을 List로 쓰기<br/>
	 * 파일이 존재하지 않을 경우 생성.
	 * 
	 * @param file 쓸 파일
	 * @param lines 쓸 List
	 * @throws Exception
	 */
	public void writeLines(File file, Collection<?> lines) throws Exception {
		FileUtils.writeLines(file, Config.getString("file.encoding"), lines);
		setReadable(file);
	}
	
	/**
	 * 로컬 파일을 List로 쓰기<br/>
	 * 파일이 존재하지 않을 경우 생성.
	 * 
	 * @param file 쓸 파일
	 * @param lines 쓸 List
	 * @param encoding 쓸 List의 인코딩
	 * @throws Exception
	 */
	public void writeLines(File file, Collection<?> lines, String encoding) throws Exception {
		FileUtils.writeLines(file, encoding, lines);
		setReadable(file);
	}
	
	/**
	 * 로컬 파일을 복사<br/>
	 * 파일이 존재하지 않을 경우 생성.
	 * 
	 * @param srcFile 복사할 파일
	 * @param destFile 복사될 파일
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void copyFile(String srcFile, String destFile) throws IOException, InterruptedException {
		File dest = new File(destFile);
		FileUtils.copyFile(new File(srcFile), dest);
		setReadable(dest);
	}
	
	/**
	 * 로컬 파일을 복사<br/>
	 * 파일이 존재하지 않을 경우 생성.
	 * 
	 * @param srcFile 복사할 파일
	 * @param destFile 복사될 파일
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void copyFile(File srcFile, File destFile) throws IOException, InterruptedException {
		FileUtils.copyFile(srcFile, destFile);
		setReadable(destFile);
	}
	
	/**
	 * 로컬 파일을 이동
	 * 
	 * @param srcFile 이동할 파일
	 * @param destFile 이동될 파일
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void moveFile(String srcFile, String destFile) throws IOException, InterruptedException {
		File dest = new File(destFile);
		FileUtils.moveFile(new File(srcFile), dest);
		setReadable(dest);
	}
	
	/**
	 * 로컬 파일을 이동
	 * 
	 * @param srcFile 이동할 파일
	 * @param destFile 이동될 파일
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void moveFile(File srcFile, File destFile) throws IOException, InterruptedException {
		FileUtils.moveFile(srcFile, destFile);
		setReadable(destFile);
	}
	
	/**
	 * 로컬 디렉토리를 생성<br/>
	 * 디렉토리가 존재하지 않을 경우 생성.
	 * 
	 * @param file 생성할 디렉토리
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void mkdir(File file) throws IOException, InterruptedException {
		if(!file.exists()) {
			file.mkdir();
			setReadable(file);
		}
	}
	
	/**
	 * 로컬 디렉토리를 생성<br/>
	 * 디렉토리가 존재하지 않을 경우 생성.
	 * 
	 * @param file 생성할 디렉토리
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void mkdirs(File file) throws IOException, InterruptedException {
		if(!file.exists()) {
			file.mkdirs();
			setReadable(file);
		}
	}
	
	/**
	 * 로컬 디렉토리 혹은 파일의 읽기 권한 설정<br/>
	 * 로컬 환경(system.boolean.local)일 경우 아무 행동도 하지 않음.
	 * 
	 * @param file 읽기 권한을 설정할 디렉토리 혹은 파일
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void setReadable(File file) throws IOException, InterruptedException {
		if(Config.getBoolean("system.boolean.local")) {
			return;
		}
		
		if(file.isDirectory()) {
			setReadableDirectory(file);
		} else {
			setReadableFile(file);
		}
	}
	
	/**
	 * 로컬 파일의 읽기 권한(644) 설정 후 상위 디렉토리의 권한도 설정
	 * 
	 * @param file 읽기 권한을 설정할 파일
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void setReadableFile(File file) throws IOException, InterruptedException {
		String permission = "644";
		
		Process process = Runtime.getRuntime().exec(new String[] { "chmod", permission, file.getCanonicalPath() });
		process.waitFor();
		process.destroy();
		
		setReadableDirectory(file.getAbsoluteFile().getParentFile());
	}
	
	/**
	 * 로컬 디렉토리의 읽기 권한(755) 설정<br/>
	 * 성공할 경우 상위 디렉토리로 거슬러 올라가며 반복.
	 * 
	 * @param dir 읽기 권한을 설정할 디렉토리
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void setReadableDirectory(File dir) throws IOException, InterruptedException {
		int result = 0;
		
		String permission = "755";
		
		Process process = Runtime.getRuntime().exec(new String[] { "chmod", permission, dir.getCanonicalPath() });
		process.waitFor();
		result = process.exitValue();
		process.destroy();
		
		File parent = dir.getParentFile();
		
		if(parent != null && result == 0) {
			setReadableDirectory(parent);
		}
	}

	/**
	 * 지정된 URL에서 로컬 파일로 데이터를 복사하십시오. 대상 디렉토리가 존재하지 않으면 대상 파일의 상위 디렉토리가 생성됩니다.
	 * 
	 * @param url 파일을 복사할 소스 URL
	 * @param destination 대상 파일에
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	public void copyURLToFile(String url, File destination) throws IOException, InterruptedException {
		URL source = new URL(url);
		FileUtils.copyURLToFile(source, destination);
		setReadable(destination);
	}
}
