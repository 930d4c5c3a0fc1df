package alrelix.mail.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 메일 본문과 하위 파트(Multipart)를 트리로 담는 Content Class
 */
public class Content {

    private String contentBody;	// 본문 텍스트
    private String contentType;	// 본문 Content-Type
    private List<Content> childContents = new ArrayList<Content>();	// Multipart의 하위 파트

    /**
     * 본문 텍스트를 반환한다.
     *
     * @return 본문 텍스트
     */
    public String getContentBody() {
        return contentBody;
    }

    /**
     * 본문 텍스트를 설정한다.
     *
     * @param contentBody
     */
    public void setContentBody(String contentBody) {
        this.contentBody = contentBody;
    }

    /**
     * 본문 Content-Type을 반환한다.
     *
     * @return Content-Type
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * 본문 Content-Type을 설정한다.
     *
     * @param contentType
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * 하위 파트 목록을 반환한다.
     *
     * @return 하위 파트 목록
     */
    public List<Content> getChildContents() {
        return childContents;
    }

    /**
     * 하위 파트를 추가한다.
     *
     * @param childContent
     */
    public void addChildContent(Content childContent) {
        childContents.add(childContent);
    }
}
