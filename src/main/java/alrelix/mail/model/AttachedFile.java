package alrelix.mail.model;

/**
 * 첨부 파일의 이름과 순번을 담는 AttachedFile Class
 */
public class AttachedFile {

    private String fileName;	// 첨부 파일명
    private int fileIndex;	// 메시지 안에서의 첨부 파일 순번 (0부터)

    /**
     * 첨부 파일명을 반환한다.
     *
     * @return 첨부 파일명
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 첨부 파일명을 설정한다.
     *
     * @param fileName
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 첨부 파일 순번을 반환한다.
     *
     * @return 첨부 파일 순번
     */
    public int getFileIndex() {
        return fileIndex;
    }

    /**
     * 첨부 파일 순번을 설정한다.
     *
     * @param fileIndex
     */
    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }
}
