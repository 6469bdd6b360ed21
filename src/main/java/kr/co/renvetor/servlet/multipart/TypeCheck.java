package kr.co.renvetor.servlet.multipart;

/**
 * File의 Type을 저장하는 변수(Type)
 * @see UploadFile
 */
public enum TypeCheck
{
	/**
	 * Each constant is expanded into extensions and content types by UploadFile.addType.
	 */
	IMAGE_JPG,
	IMAGE_GIF,
	IMAGE_PNG,
	IMAGE_BMP,
	MS_PPT,
	MS_WORD,
	MS_EXCEL,
	PDF,
	HWP,
	TEXT,
	HTML,
	SWF,
	VIDEO,
	ZIP,
	MSG,
}
