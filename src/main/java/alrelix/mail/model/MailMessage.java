package alrelix.mail.model;

import java.util.Date;
import java.util.List;

import javax.mail.Flags;

/**
 * 수신한 메일 한 통의 정보를 담는 MailMessage Class
 */
public class MailMessage {

    private String from;	// 발신자 이름과 주소
    private String fromName;	// 발신자 이름
    private String fromAddress;	// 발신자 주소
    private Recipients recipients;	// 수신자 목록
    private String subject;	// 제목
    private String contentType;	// Content-Type
    private Date sentDate;	// 보낸 날짜
    private Date receivedDate;	// 받은 날짜
    private int messageNumber;	// 메시지 번호
    private Flags flags;	// 메시지 플래그
    private Content content;	// 메일 내용
    private List<AttachedFile> files;	// 첨부 파일 목록

    /**
     * 발신자 이름과 주소를 반환한다.
     *
     * @return 발신자 이름과 주소
     */
    public String getFrom() {
        return from;
    }

    /**
     * 발신자 이름과 주소를 설정한다.
     *
     * @param from
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * 발신자 이름을 반환한다.
     *
     * @return 발신자 이름
     */
    public String getFromName() {
        return fromName;
    }

    /**
     * 발신자 이름을 설정한다.
     *
     * @param fromName
     */
    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /**
     * 발신자 주소를 반환한다.
     *
     * @return 발신자 주소
     */
    public String getFromAddress() {
        return fromAddress;
    }

    /**
     * 발신자 주소를 설정한다.
     *
     * @param fromAddress
     */
    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    /**
     * 수신자 목록을 반환한다.
     *
     * @return 수신자 목록
     */
    public Recipients getRecipients() {
        return recipients;
    }

    /**
     * 수신자 목록을 설정한다.
     *
     * @param recipients
     */
    public void setRecipients(Recipients recipients) {
        this.recipients = recipients;
    }

    /**
     * 제목을 반환한다.
     *
     * @return 제목
     */
    public String getSubject() {
        return subject;
    }

    /**
     * 제목을 설정한다.
     *
     * @param subject
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Content-Type을 반환한다.
     *
     * @return Content-Type
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Content-Type을 설정한다.
     *
     * @param contentType
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * 보낸 날짜를 반환한다.
     *
     * @return 보낸 날짜
     */
    public Date getSentDate() {
        return sentDate;
    }

    /**
     * 보낸 날짜를 설정한다.
     *
     * @param sentDate
     */
    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    /**
     * 받은 날짜를 반환한다.
     *
     * @return 받은 날짜
     */
    public Date getReceivedDate() {
        return receivedDate;
    }

    /**
     * 받은 날짜를 설정한다.
     *
     * @param receivedDate
     */
    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    /**
     * 메시지 번호를 반환한다.
     *
     * @return 메시지 번호
     */
    public int getMessageNumber() {
        return messageNumber;
    }

    /**
     * 메시지 번호를 설정한다.
     *
     * @param messageNumber
     */
    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
    }

    /**
     * 메시지 플래그를 반환한다.
     *
     * @return 메시지 플래그
     */
    public Flags getFlags() {
        return flags;
    }

    /**
     * 메시지 플래그를 설정한다.
     *
     * @param flags
     */
    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    /**
     * 메일 내용을 반환한다.
     *
     * @return 메일 내용
     */
    public Content getContent() {
        return content;
    }

    /**
     * 메일 내용을 설정한다.
     *
     * @param content
     */
    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * 첨부 파일 목록을 반환한다.
     *
     * @return 첨부 파일 목록
     */
    public List<AttachedFile> getFiles() {
        return files;
    }

    /**
     * 첨부 파일 목록을 설정한다.
     *
     * @param files
     */
    public void setFiles(List<AttachedFile> files) {
        this.files = files;
    }
}
