-- Stand-ins for the application database's own routines that the library calls. They are not
-- this project's: each does the real work in its plainest form.
--   FN_CC_ENCRYPT / FN_CC_DECRYPT  reversible AES cipher keyed by the client key and the type code
--   FN_ENCRYPT_PASSWORD            one-way SHA-512 hash (Common.encryptPassword)
--   SP_SMS_SEND_PROC / SP_EMAIL_SEND_PROC  queue the message and set the OUT code and message

CREATE TABLE IF NOT EXISTS TB_SMS_QUEUE (
  SEQ BIGINT AUTO_INCREMENT PRIMARY KEY,
  MBR_NO VARCHAR(20), SITE_NO VARCHAR(20), CLIENT_NO VARCHAR(20),
  RECV_CELL_NO VARCHAR(20) NOT NULL,
  TITLE VARCHAR(200), MSG_CONT VARCHAR(4000), SMS_TYPE_CD VARCHAR(10),
  REL_NO VARCHAR(20), REL_DTL_NO VARCHAR(20), REMARK VARCHAR(200),
  USER_ID VARCHAR(50), IMM_SEND_YN CHAR(1),
  INSERT_DT DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS TB_EMAIL_QUEUE (
  SEQ BIGINT AUTO_INCREMENT PRIMARY KEY,
  MBR_NO VARCHAR(20), CLIENT_NO VARCHAR(20), SITE_NO VARCHAR(20),
  RECV_EMAIL VARCHAR(200) NOT NULL,
  EMAIL_TYPE_CD VARCHAR(10), EMAIL_PAGE_URL VARCHAR(500),
  REL_NO VARCHAR(20), REL_DTL_NO VARCHAR(20), REMARK VARCHAR(200), USER_ID VARCHAR(50),
  INSERT_DT DATETIME DEFAULT CURRENT_TIMESTAMP
);

DELIMITER //

CREATE FUNCTION IF NOT EXISTS FN_CC_ENCRYPT(p_text VARCHAR(4000), p_key VARCHAR(100), p_type VARCHAR(10))
RETURNS VARCHAR(8000) DETERMINISTIC
RETURN HEX(AES_ENCRYPT(p_text, CONCAT(p_key, ':', p_type)));
//

CREATE FUNCTION IF NOT EXISTS FN_CC_DECRYPT(p_text VARCHAR(8000), p_key VARCHAR(100), p_type VARCHAR(10), p_user_id VARCHAR(50))
RETURNS VARCHAR(4000) DETERMINISTIC
RETURN CAST(AES_DECRYPT(UNHEX(p_text), CONCAT(p_key, ':', p_type)) AS CHAR);
//

CREATE FUNCTION IF NOT EXISTS FN_ENCRYPT_PASSWORD(p_password VARCHAR(200))
RETURNS VARCHAR(128) DETERMINISTIC
RETURN SHA2(p_password, 512);
//

CREATE PROCEDURE IF NOT EXISTS SP_SMS_SEND_PROC(
  IN p_mbr_no VARCHAR(20), IN p_site_no VARCHAR(20), IN p_client_no VARCHAR(20), IN p_recv_cell_no VARCHAR(20),
  IN p_title VARCHAR(200), IN p_msg_cont VARCHAR(4000), IN p_sms_type_cd VARCHAR(10), IN p_rel_no VARCHAR(20),
  IN p_rel_dtl_no VARCHAR(20), IN p_remark VARCHAR(200), IN p_user_id VARCHAR(50), IN p_imm_send_yn CHAR(1),
  OUT p_code VARCHAR(10), OUT p_message VARCHAR(200))
BEGIN
  INSERT INTO TB_SMS_QUEUE (MBR_NO, SITE_NO, CLIENT_NO, RECV_CELL_NO, TITLE, MSG_CONT, SMS_TYPE_CD,
    REL_NO, REL_DTL_NO, REMARK, USER_ID, IMM_SEND_YN)
  VALUES (p_mbr_no, p_site_no, p_client_no, p_recv_cell_no, p_title, p_msg_cont, p_sms_type_cd,
    p_rel_no, p_rel_dtl_no, p_remark, p_user_id, p_imm_send_yn);
  SET p_code = '0000';
  SET p_message = CONCAT('queued ', LAST_INSERT_ID());
END;
//

CREATE PROCEDURE IF NOT EXISTS SP_EMAIL_SEND_PROC(
  IN p_mbr_no VARCHAR(20), IN p_client_no VARCHAR(20), IN p_site_no VARCHAR(20), IN p_recv_email VARCHAR(200),
  IN p_email_type_cd VARCHAR(10), IN p_email_page_url VARCHAR(500), IN p_rel_no VARCHAR(20),
  IN p_rel_dtl_no VARCHAR(20), IN p_remark VARCHAR(200), IN p_user_id VARCHAR(50),
  OUT p_code VARCHAR(10), OUT p_message VARCHAR(200))
BEGIN
  INSERT INTO TB_EMAIL_QUEUE (MBR_NO, CLIENT_NO, SITE_NO, RECV_EMAIL, EMAIL_TYPE_CD, EMAIL_PAGE_URL,
    REL_NO, REL_DTL_NO, REMARK, USER_ID)
  VALUES (p_mbr_no, p_client_no, p_site_no, p_recv_email, p_email_type_cd, p_email_page_url,
    p_rel_no, p_rel_dtl_no, p_remark, p_user_id);
  SET p_code = '0000';
  SET p_message = CONCAT('queued ', LAST_INSERT_ID());
END;
//

DELIMITER ;
