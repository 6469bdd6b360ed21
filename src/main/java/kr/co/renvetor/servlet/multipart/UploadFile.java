package kr.co.renvetor.servlet.multipart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.springframework.web.multipart.MultipartFile;

import kr.co.renvetor.message.Message;
import kr.co.renvetor.util.FileUtility;

/**
 * MultipartFile을 감싼 Wrapper 클래스 <br>
 * 파일 업로드시 파일의 타입, 확장자, 파일 크기 등을 체크할 때 사용함. <br>
 * 예외 상황 발생시 {@link FileUploadException} 이 발생됨
 * @see MultipartFile MultipartFile
 */
public class UploadFile {
	private MultipartFile multipartFile;
	private FileUtility fileUtility;

	/** 업로드한 file의 확장자 */
	private String extension;

	/** 파일업로드 가능한 file의 최대 사이즈 */
	private long max_size;

	/** 허용된 file type을 담은 Set */
	private Set<String> allowedTypesSet = Collections.emptySet();

	/** 허용된 file 확장자를 담은 Set */
	private Set<String> allowedExtensionsSet = Collections.emptySet();

	/** file content type 체크 여부 (video, msg는 체크하지 않음) */
	private boolean type_check = true;

	public String getExtension() {
		return extension;
	}

	public void setMax_size(long max_size) {
		this.max_size = max_size;
	}

	/**
	 * A max_size of 0 means no size limit. The extension is set only when a dot follows the first
	 * character and is not last. For example, "Photo.JPG" gives "jpg", while ".bashrc" and "a."
	 * leave it null, and a null extension later fails the extension check.
	 */
	public UploadFile(MultipartFile multipartFile) {
		this.fileUtility = new FileUtility();
		this.multipartFile = multipartFile;
		this.max_size = 0;

		String file_name = multipartFile.getOriginalFilename();
		if (file_name != null) {
			int idx = file_name.lastIndexOf(".");
			if (idx > 0 && idx+1 < file_name.length())
				this.extension = file_name.substring(idx+1).toLowerCase();
		}

		this.allowedExtensionsSet = new HashSet<String>();
		this.allowedTypesSet = new HashSet<String>();
	}

	/**
	 * Returns the name of the parameter in the multipart form.
	 * @return the name of the parameter in the multipart form
	 */
	public String getName() {
		return this.multipartFile.getName();
	}

	/**
	 * Return the original filename in the client's filesystem.
	 * @return the original filename in the client's filesystem,
	 * or the empty String if no file has been chosen in the multipart form,
	 * or {@code null} if not defined or not available
	 */
	public String getOriginalFilename() {
		return this.multipartFile.getOriginalFilename();
	}

	/**
	 * Return the content type of the file.
	 * @return the content type of the file, or {@code null} if not defined
	 * (or no file has been chosen in the multipart form)
	 */
	public String getContentType() {
		return this.multipartFile.getContentType();
	}

	/**
	 * Return whether the uploaded file is empty, that is, either no file has
	 * been chosen in the multipart form or the chosen file has no content.
	 */
	public boolean isEmpty() {
		return this.multipartFile.isEmpty();
	}

	/**
	 * Return the size of the file in bytes.
	 * @return the size of the file in bytes, or 0 if empty
	 */
	public long getSize() {
		return this.multipartFile.getSize();
	}

	/**
	 * Return the contents of the file as an array of bytes.
	 * @return the contents of the file as bytes, or an empty byte array if empty
	 * @throws IOException in case of access errors (if the temporary store fails)
	 */
	public byte[] getBytes() throws IOException {
		return this.multipartFile.getBytes();
	}

	/**
	 * Return an InputStream to read the contents of the file from.
	 * <p>The user is responsible for closing the returned stream.
	 * @return the contents of the file as stream, or an empty stream if empty
	 * @throws IOException in case of access errors (if the temporary store fails)
	 */
	public InputStream getInputStream() throws IOException {
		return this.multipartFile.getInputStream();
	}

	/**
	 * File의 타입을 입력받아 등록
	 * @param types
	 * @see TypeCheck
	 */
	public void addTypes(TypeCheck...types) {
		if (types == null)
			return;

		for (TypeCheck type: types)
			addType(type);
	}

	/**
	 * File의 타입을 입력받아 등록
	 * @param type
	 * @see TypeCheck
	 */
	public void addType(TypeCheck type) {
		// A null element throws NullPointerException here. Only a null array is skipped in
		// addTypes.
		switch (type)
		{
		case IMAGE_JPG:
			this.allowedExtensionsSet.add("jpg");
			this.allowedTypesSet.add("image/pjpeg");
			this.allowedTypesSet.add("image/jpeg");
			break;
		case IMAGE_GIF:
			this.allowedExtensionsSet.add("gif");
			this.allowedTypesSet.add("image/gif");
			break;
		case IMAGE_PNG:
			this.allowedExtensionsSet.add("png");
			this.allowedTypesSet.add("image/x-png");
			this.allowedTypesSet.add("image/png");
			break;
		case IMAGE_BMP:
            this.allowedExtensionsSet.add("bmp");
            this.allowedTypesSet.add("image/bmp");
            break;
		case MS_PPT:
			this.allowedExtensionsSet.add("ppt");
			this.allowedTypesSet.add("application/vnd.ms-powerpoint");
            this.allowedExtensionsSet.add("pptx");
            this.allowedTypesSet.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
            break;
		case MS_WORD:
			this.allowedExtensionsSet.add("doc");
			this.allowedTypesSet.add("application/msword");
            this.allowedExtensionsSet.add("docx");
            this.allowedTypesSet.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			break;
		case MS_EXCEL:
			this.allowedExtensionsSet.add("xls");
			this.allowedTypesSet.add("application/vnd.ms-excel");
            this.allowedExtensionsSet.add("xlsx");
            this.allowedTypesSet.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			break;
		case PDF:
			this.allowedExtensionsSet.add("pdf");
			this.allowedTypesSet.add("application/pdf");
			break;
		case HWP:
			this.allowedExtensionsSet.add("hwp");
			this.allowedTypesSet.add("application/haansofthwp");
			break;
		case TEXT:
			this.allowedExtensionsSet.add("txt");
            // Plain text uploads also accept a text/html content type.
            this.allowedTypesSet.add("text/html");
            this.allowedTypesSet.add("text/plain");
			break;
		case HTML:
			this.allowedExtensionsSet.add("html");
			this.allowedExtensionsSet.add("htm");
			this.allowedTypesSet.add("text/html");
			break;
		case SWF:
			this.allowedExtensionsSet.add("swf");
			this.allowedTypesSet.add("application/x-shockwave-flash");
			break;
		// VIDEO adds no content types, so if it is the only type, transferTo still adds the JPG
		// and GIF defaults. type_check is never set back to true, so later types are checked by
		// extension only.
		case VIDEO:
			// file type은 제대로들어오지 않아 체크하지 않음.
			this.type_check = false;
	        this.allowedExtensionsSet.add("wmv");
	        this.allowedExtensionsSet.add("avi");
	        this.allowedExtensionsSet.add("asf");
	        this.allowedExtensionsSet.add("mp4");
	        this.allowedExtensionsSet.add("mpg");
	        this.allowedExtensionsSet.add("mpeg");
			break;
		case ZIP:
			this.allowedExtensionsSet.add("zip");
			this.allowedTypesSet.add("application/x-zip-compressed");
			break;
		case MSG:
			this.type_check = false;
            this.allowedExtensionsSet.add("msg");
            break;
		default:
			break;
		}
	}

	/**
	 * Uploaded된 file을 지정한 file로 옮기는 함수.
	 * @param dest 저장할 파일 (디렉토리가 아닌 파일 경로)
	 * @return 저장된 파일명
	 * @throws FileUploadException 파일이 유효하지 않거나 저장에 실패한 경우
	 */
	public String transferTo(File dest) throws FileUploadException  {
		try {
			// dest must name a file. A bare name has no parent, which makes the next call fail and
			// report the generic upload error.
			if (dest == null || dest.isDirectory())
				throw new FileUploadException(Message.getMessage("overpass.fileupload.invalid"));

			return transferTo(dest.getParentFile(), dest.getName());
		} catch (FileUploadException e) {
			// Rethrown unchanged so the specific message survives. Anything else is wrapped with
			// the generic one.
			throw e;
		} catch (Exception e){
			throw new FileUploadException(Message.getMessage("overpass.fileupload.invalid"), e);
		}
	}

	public String transferTo(String dirPath, String dest) throws FileUploadException {
		try {
			File destDir = new File(dirPath);

			if (dirPath == null || "".equals(dirPath)
				|| dest == null || "".equals(dest))
				throw new FileUploadException(Message.getMessage("overpass.fileupload.invalid"));

			return transferTo(destDir, dest);
		} catch (FileUploadException e) {
			throw e;
		} catch (Exception e){
			throw new FileUploadException(Message.getMessage("overpass.fileupload.invalid"), e);
		}
	}

	public String transferTo(File destDir, String dest) throws FileUploadException {
		try {
			// The directory is created before any validation, so a rejected upload can still leave
			// it behind.
			if (!destDir.exists()) {
				destDir.mkdirs();
				fileUtility.setReadable(destDir);
			}

			if (isEmpty())
				throw new FileUploadException(Message.getMessage("overpass.fileupload.file.empty"));

			if (this.max_size > 0 && getSize() > max_size)
				throw new FileUploadException(Message.getMessage("overpass.fileupload.over.size"));

			// 세팅값이 안들어 있는 경우 기본값 사용.
			if (this.allowedTypesSet.size() == 0) {
				this.addType(TypeCheck.IMAGE_JPG);
				this.addType(TypeCheck.IMAGE_GIF);
			}

			if (this.type_check) {
				// The content type must match exactly and case-sensitively. A null content type
				// never matches.
				if (!this.allowedTypesSet.contains(this.getContentType()))
					throw new FileUploadException(Message.getMessage("overpass.fileupload.invalid.type"));
			}
			if (!this.allowedExtensionsSet.contains(this.getExtension()))
				throw new FileUploadException(Message.getMessage("overpass.fileupload.invalid.type"));

			// dest is used as a child name under destDir and is returned unchanged.
			File destFile = new File(destDir, dest);
			this.multipartFile.transferTo(destFile);
			fileUtility.setReadable(destFile);
			return dest;
		} catch (FileUploadException e) {
			throw e;
		} catch (Exception e){
			throw new FileUploadException(Message.getMessage("overpass.fileupload.error"), e);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(this.multipartFile.getName()).append(", ");
		builder.append("\"").append(this.multipartFile.getOriginalFilename()).append("\", ");
		// Uses the default locale's grouping. For example, 1234567 prints as "1,234,567" in an
		// English locale.
		builder.append(this.notation(this.multipartFile.getSize())).append(" bytes, ");
		builder.append("\"").append(this.multipartFile.getContentType());
		builder.append("\"]");
		return builder.toString();
	}

	public String notation(double dbl)
	{
		return NumberFormat.getInstance().format(dbl);
	}

}
