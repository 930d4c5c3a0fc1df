package alrelix.mail.model;

import java.util.List;

/**
 * 메일 수신자 (To, Cc, Bcc) 목록을 담는 Recipients Class
 */
public class Recipients {

    private List<String> to;
    private List<String> cc;
    private List<String> bcc;

    /**
     * 수신자 목록을 반환한다.
     *
     * @return 수신자 목록
     */
    public List<String> getTo() {
        return to;
    }

    /**
     * 수신자 목록을 설정한다.
     *
     * @param to
     */
    public void setTo(List<String> to) {
        this.to = to;
    }

    /**
     * 참조 목록을 반환한다.
     *
     * @return 참조 목록
     */
    public List<String> getCc() {
        return cc;
    }

    /**
     * 참조 목록을 설정한다.
     *
     * @param cc
     */
    public void setCc(List<String> cc) {
        this.cc = cc;
    }

    /**
     * 숨은 참조 목록을 반환한다.
     *
     * @return 숨은 참조 목록
     */
    public List<String> getBcc() {
        return bcc;
    }

    /**
     * 숨은 참조 목록을 설정한다.
     *
     * @param bcc
     */
    public void setBcc(List<String> bcc) {
        this.bcc = bcc;
    }
}
