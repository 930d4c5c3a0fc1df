package alrelix.mail.exception;

/**
 * 메일 수신 중 발생한 오류를 나타내는 MailException Class
 */
public class MailException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;	// 오류 코드 (예: DSOMAL014)

    /**
     * MailException 생성자
     *
     * @param code 오류 코드
     * @param message 오류 메시지
     */
    public MailException(String code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * MailException 생성자
     *
     * @param code 오류 코드
     * @param message 오류 메시지
     * @param cause 원인 예외
     */
    public MailException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * MailException 생성자
     *
     * @param message 오류 메시지
     */
    public MailException(String message) {
        this(null, message);
    }

    /**
     * 오류 코드를 반환한다.
     *
     * @return 오류 코드
     */
    public String getCode() {
        return code;
    }
}
