package alrelix.mail;

import com.sun.mail.imap.IMAPSSLStore;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.pop3.POP3Store;

import alrelix.mail.exception.MailException;
import alrelix.mail.model.AttachedFile;
import alrelix.mail.model.Content;
import alrelix.mail.model.MailMessage;
import alrelix.mail.model.Recipients;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;
import javax.mail.search.SearchTerm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 메일을 수신하는 MailReceiver Class
 */
public class MailReceiver {

	private static final Logger LOGGER = LoggerFactory.getLogger(MailReceiver.class);

    /**
     * Lifecycle: the constructor creates an unconnected store, open connects and opens a box, the
     * read methods follow, and close releases both. The read methods need open to have run first,
     * because folder is null until then.
     */
    private Session session;
    private Store store;
    private Folder folder;
    private Folder rootFolder;

    private String mailHost     = "";	// Mail Server 주소
    private String mailAuthId   = "";	// 인증받을 계정 아이디
    private String mailAuthPassword = "";	// 계정명 패스워드 (예: test1234)
    private String mailPort     = "";   // Mail Server 포트
    private String mailProtocol = "";  // 수신프로토콜 (imap, pop3)
    private boolean mailSsl      = true; // SSL 사용 여부

    private int fileIndex = 0;

    /**
     * Charset used to turn header text that has no encoded words back into bytes before it is
     * decoded again with the platform default. It also encodes String-bodied attachments when they
     * are saved.
     */
    private String charsetName = "8859_1";


    /**
	 * MailReceiver 생성자
	 *
     * @param host 메일 호스트
     * @param username 사용자 ID
     * @param password 패스워드
     * @param protocol 프로토콜
	 */
    public MailReceiver(String host, String username, String password, String protocol) {

        // 993 and 995 are the standard IMAP and POP3 ports over SSL.
        if (  protocol.equalsIgnoreCase("imap") ){
            setMailSpec(host, username, password, protocol, "993", true);
        }else if ( protocol.equalsIgnoreCase("pop3") ){
            setMailSpec(host, username, password, protocol, "995", true);
        }else{
        	throw new MailException( "DSOMAL013", "MailReceiver-MailReceiver(String host, String username, String password, String protocol) ▶ "+"Incorrect Protocol error." );
        }
    }


    /**
	 * MailReceiver 생성자
	 *
     * @param host 메일 호스트
     * @param username 사용자 ID
     * @param password 패스워드
     * @param protocol 프로토콜
     * @param isSSL SSL 사용여부
	 */
    public MailReceiver(String host, String username, String password, String protocol, boolean isSSL) {

        // 143 and 110 are the standard IMAP and POP3 ports without SSL.
        if (  protocol.equalsIgnoreCase("imap") ){
            setMailSpec(host, username, password, protocol, isSSL ? "993" : "143", isSSL);
        }else if ( protocol.equalsIgnoreCase("pop3") ){
            setMailSpec(host, username, password, protocol, isSSL ? "995" : "110", isSSL);
        }else{
        	throw new MailException( "DSOMAL012", "MailReceiver-MailReceiver(String host, String username, String password, String protocol, boolean isSSL) ▶ "+"Incorrect Protocol error." );
        }
    }
    

     /**
	 * MailReceiver 생성자
	 *
     * @param host 메일 호스트
     * @param username 사용자 ID
     * @param password 패스워드
     * @param protocol 프로토콜
     * @param port     포트
	 */
    public MailReceiver(String host, String username, String password, String protocol, String port) {

        // No protocol check here. setMailSpec rejects anything other than imap or pop3 with
        // DSOMAL017.
        setMailSpec(host, username, password, protocol, port, true);
    }

     /**
	 * MailReceiver 생성자
	 *
     * @param host 메일 호스트
     * @param username 사용자 ID
     * @param password 패스워드
     * @param protocol 프로토콜
     * @param port     포트
     * @param isSSL SSL 사용여부
	 */
    public MailReceiver(String host, String username, String password, String protocol, String port, boolean isSSL) {
    	setMailSpec(host, username, password, protocol, port, isSSL);
    }


	/**
	 * 메일 서버 설정을 저장하고 프로토콜에 맞는 Store를 생성한다.
	 *
	 * @param host
	 * @param username
	 * @param password
	 * @param protocol
	 * @param port
	 * @param isSSL
	 */
    private void setMailSpec(String host, String username, String password, String protocol, String port, boolean isSSL){

    	mailHost         = host;
        mailAuthId       = username;
        mailAuthPassword = password;
        mailPort         = port;
        mailProtocol     = protocol;
        mailSsl          = isSSL;


        Properties props = null;
        if ( mailProtocol.equalsIgnoreCase("imap") ){

            props = getIMAPProperties();
        }else if ( mailProtocol.equalsIgnoreCase("pop3") ){

            props = getPOP3Properties();
        }else{
        	throw new MailException( "DSOMAL017", "MailReceiver-setMailSpec(String host, String username, String password, String protocol, String port, boolean isSSL) ▶ "+"Incorrect Protocol error." );
        }

        // No authenticator is given; the credentials travel in the URLName below instead.
        session = Session.getInstance(props, null);
        // Throws NumberFormatException if the port is not numeric.
        URLName urlName = new URLName(mailProtocol, mailHost, Integer.parseInt(mailPort), "", mailAuthId, mailAuthPassword);


        if ( mailProtocol.equalsIgnoreCase("imap") ){

    		// The Store class is chosen by mailSsl; the SSL stores talk SSL by themselves.
    		if ( mailSsl ) {
	            store = new IMAPSSLStore(session, urlName);
    		} else {
    			store = new IMAPStore(session,urlName);
    		}
        } else if ( mailProtocol.equalsIgnoreCase("pop3") ){

    		if ( mailSsl ) {
	            store = new POP3SSLStore(session, urlName);
    		} else {
    			store = new POP3Store(session,urlName);
    		}
        } else {
        	throw new MailException( "MailReceiver-setMailSpec(String host, String username, String password, String protocol, String port, boolean isSSL) ▶ "+"Incorrect Protocol error." );
        }
    }


    /**
	 * 메시지함을 open 한다.
	 *
     * @param msgBox (예 : "INBOX")
	 */
    public void open(String msgBox){

        try{
            // Connects only when needed, so open can be called again to switch boxes on the same
            // connection. The box opened before is closed first, as close() closes it.
            if ( (store != null) && (!store.isConnected()) ) store.connect();
            if ( (folder != null) && (folder.isOpen()) ) folder.close(true);

            // Kept so getMessageBoxList can list boxes without fetching the default folder again.
            rootFolder = store.getDefaultFolder();
	    	folder = this.store.getDefaultFolder().getFolder(msgBox);
    		// READ_WRITE is needed so that flag changes and deletions can be kept when the folder
    		// is closed.
    		folder.open(Folder.READ_WRITE);
        } catch (MessagingException e) {
        	// The password is masked in the message so it does not reach logs.
        	throw new MailException( "DSOMAL014", "MailReceiver-open(String msgBox) ▶ Mail Server setting error happened, check your input values \\: protocol["+mailProtocol+"] host["+mailHost+"] username["+mailAuthId+"] password[****] port["+mailPort+"]" );
        }
     }


    /**
	 * IMAP Property을 생성한다.
	 *
	 * @return Properties
	 */
    private Properties getIMAPProperties() {

        Properties props = new Properties();

        props.setProperty("mail.imap.port", String.valueOf(mailPort));
        // The SSL socket factory is set only for SSL, so a plain connection stays plain.
        if ( mailSsl ) {
            props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            // With fallback set to false, the connection is not retried over a plain socket when the
            // SSL socket cannot be made.
            props.setProperty("mail.imap.socketFactory.fallback", "false");
            props.setProperty("mail.imap.socketFactory.port", String.valueOf(mailPort));
        }
        return props;
    }


    /**
	 * POP3 Property을 생성한다.
	 *
	 * @return Properties
	 */
    private Properties getPOP3Properties() {

        Properties props = new Properties();

        props.setProperty("mail.pop3.port", String.valueOf(mailPort));
        if ( mailSsl ) {
            props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.setProperty("mail.pop3.socketFactory.fallback", "false");
            props.setProperty("mail.pop3.socketFactory.port", String.valueOf(mailPort));
        }
        return props;
    }


     /**
	 * open 중이었던 메시지함을 close 한다.
	 */
    public void close() {

        if ((folder != null) && (folder.isOpen())) {

            try{
                // Passing true expunges messages marked DELETED. The folder is closed before the
                // store because a folder cannot be closed once its store is gone.
                folder.close(true);
            }catch( MessagingException e ){
            	LOGGER.error(" Folder close fail! [" + MailReceiver.class.getName() + "]", e);
			}
        }

        if ((store != null) && (store.isConnected())) {
            try{
                store.close();
            }catch( MessagingException e ){
            	LOGGER.error(" Store close fail! [" + MailReceiver.class.getName() + "]", e);
			}
        }
    }


    /**
	 * 해당 번호를 가진 메일객체를 반환
	 *
	 * @param msgNo
	 * @return 메시지 객체
	 */
    public Message getMessage(int msgNo) {

    	Message msg = null;

        if ( !folder.isOpen() ) {
        	throw new MailException( "DSOMAL005", "MailReceiver-getMessage(int msgNo) ▶ "+"Folder is not in the 'open' state." );
        }

        try{
            msg = folder.getMessage(msgNo);
        }catch( MessagingException e ){
        	throw new MailException( "DSOMAL022", "MailReceiver-getMessage(int msgNo) ▶ "+"FError occurred while getting Message object.", e );
        }
        return msg;
    }


    /**
	 * 메시지함에 보관된 모든 메일을 배열로 반환한다.
	 *
	 * @return 메시지 객체
	 */
    public Message[] getAllMessages() {

        Message[] msgs = null;

        if ( !folder.isOpen() ) {
        	throw new MailException( "DSOMAL002", "MailReceiver-getAllMessages() ▶ "+"Folder is not in the 'open' state." );
        }

        try{
                msgs = folder.getMessages();
        }catch( MessagingException e ){
        	throw new MailException( "DSOMAL003", "MailReceiver-getAllMessages() ▶ "+"Error occurred while getting Message object.", e );
        }
        return msgs;
    }

     /**
	 * 최근메일부터 count만큼 메시지함의 메일을 배열로 반환한다.
	 *
	 * @param count
	 * @return 메시지 객체
	 */
    public Message[] getRecentMessages(int count) {

    	Message[] tempMsgs = null;
        Message[] msgs = null;

        if ( !folder.isOpen() ) {
        	throw new MailException( "DSOMAL009", "MailReceiver-getRecentMessages(int count) ▶ "+"Folder is not in the 'open' state." );
        }

        try{
                int size = folder.getMessageCount();
                // Message numbers are 1-based and the newest message has the highest number. With
                // size 10 and count 3 this fetches messages 8 to 10. The range only makes sense
                // when count lies between 1 and size.
                tempMsgs = folder.getMessages(size-count+1, size);
                int[] msgnums = new int[count];

                // Builds the number list in reverse so the result is newest first. For the example
                // above, msgnums becomes [10, 9, 8].
                for (int i=0; i<count; i++){
                    msgnums[i] = tempMsgs[(count-(i+1))].getMessageNumber();
                }

                msgs = folder.getMessages(msgnums);

        }catch( MessagingException e ){
        	throw new MailException( "DSOMAL028", "MailReceiver-getRecentMessages(int count) ▶ "+"Error occurred while getting Message object.", e );
        }
        return msgs;
    }


    /**
	 * 메시지함에 보관된 메일의 총 갯수를 반환한다.
	 *
	 * @return 해당 메시지함의 메시지 갯수
	 */
    public int getMessageCount() {

        int msgCount  = 0;

        if ( !folder.isOpen() ) {
        	throw new MailException( "DSOMAL007", "MailReceiver-getMessageCount() ▶ "+"Folder is not in the 'open' state." );
        }

        try{
                msgCount = folder.getMessageCount();
        }catch( MessagingException e ){
        	throw new MailException( "DSOMAL024", "MailReceiver-getMessageCount() ▶ "+"Error occurred while getting Message object.", e );
        }
        return msgCount;
    }


    /**
	 * 메시지함에 새로 도착한 메일의 갯수를 반환한다.
	 *
	 * @return 해당 메시지함의 새 메시지 갯수
	 */
    public int getNewMessageCount() {

    	int msgCount  = 0;

        if ( !folder.isOpen() ) {
        	throw new MailException( "DSOMAL008", "MailReceiver-getNewMessageCount() ▶ "+"Folder is not in the 'open' state." );
        }

        try{
                msgCount = folder.getNewMessageCount();
        }catch( MessagingException e ){
        	throw new MailException( "DSOMAL027", "MailReceiver-getNewMessageCount() ▶ "+"Error occurred while getting Message object.", e );
        }
        return msgCount;
	}


    /**
	 * 메시지함에 보관된 읽지않은 메일의 총 갯수를 반환한다.
	 *
	 * @return 해당 메시지함의 메시지 안읽은 갯수
	 */
    public int getUnreadMessageCount() {

        int msgCount  = 0;

        if ( !folder.isOpen() ) {
        	throw new MailException( "DSOMAL011", "MailReceiver-getUnreadMessageCount() ▶ "+"Folder is not in the 'open' state." );
        }

        try{
                msgCount = folder.getUnreadMessageCount();
        }catch( MessagingException e ){
        	throw new MailException( "DSOMAL029", "MailReceiver-getUnreadMessageCount() ▶ "+"Error occurred while getting Message object.", e );
        }
        return msgCount;
    }


    /**
	 * 메시지함 객체를 반환한다.
	 *
	 * @return Folder
	 */
    public Folder getFolder() {

        if ( !folder.isOpen() ) {
        	throw new MailException( "DSOMAL004", "MailReceiver-getFolder() ▶ "+"Folder is not in the 'open' state." );
        }

        return folder;
    }


    /**
	 * 메시지함의 리스트를 반환한다.
	 *
	 * @return 메시지함 리스트
	 */
     public String[] getMessageBoxList() {

     	String[] msgBoxList = null;
        try{

        	if (rootFolder == null){
                // Throws only when a store exists but is not connected.
                if ((store != null) && (!store.isConnected()) ) {
                	throw new MailException( "DSOMAL006", "MailReceiver-getMessageBoxList() ▶ "+"Store is not in the 'open' state." );
                }

	            rootFolder = store.getDefaultFolder();
			}

            // Returns null when the root cannot hold folders. "%" lists only the direct children
            // of the root, not deeper levels.
            if ((rootFolder.getType() & Folder.HOLDS_FOLDERS) != 0) {
            	Folder[] folders = rootFolder.list("%");
            	msgBoxList = new String[folders.length];
            	for (int i=0; i<folders.length; i++){
            	    msgBoxList[i] = folders[i].getFullName();
            	}
            }
        } catch (MessagingException e) {
        	throw new MailException( "DSOMAL023", "MailReceiver-getMessageBoxList() ▶ "+"Mail Server setting error happened, check your input values \\: protocol["+mailProtocol+"] host["+mailHost+"] username["+mailAuthId+"] password[****] port["+mailPort+"]", e );
        }
        return msgBoxList;
     }


    /**
	 * 스토어 객체를 반환한다.
	 *
	 * @return 스토어 객체
	 */
    public Store getStore() {

        // The store is returned only while connected.
        if (!store.isConnected()) {
        	throw new MailException( "DSOMAL010", "MailReceiver-getStore() ▶ "+"Store is not in the 'open' state." );
        }

        return this.store;
    }


    /**
	 * 메시지를 가져온다.
	 *
	 * @param rowSize
	 * @param pageIndex
	 * @param searchTerm
	 * @return 메시지 객체
	 */
    public List<MailMessage> getMessagesForPage(int rowSize, int pageIndex, SearchTerm searchTerm) {

        List<MailMessage> messages = new ArrayList<MailMessage>();
        Message[] msgs = null;

        try{

        	if (searchTerm != null) {
	    	    Message[] tmpMessage = null;
	    	    tmpMessage = folder.search(searchTerm);
	    	    int messageTotalCount = tmpMessage.length;

    		    int messageSize = 0;

    		    // Pages are 1-based and counted back from the newest message. When the full page
    		    // would reach past the oldest message, only the leftover messages at the start are
    		    // taken. With 25 hits and rowSize 10, page 1 takes indices 15 to 24, page 2 takes
    		    // 5 to 14, and page 3 takes indices 0 to 4.
    		    if ((messageTotalCount / rowSize) < pageIndex) {
        	        messageSize = messageTotalCount % rowSize;
    			    msgs = new Message[messageSize];
        		    System.arraycopy(tmpMessage, 0, msgs, 0, messageSize);
        	    } else {
        		    messageSize = rowSize;
    			    msgs = new Message[messageSize];
    			    for (int inx=0; inx<messageSize; inx++)
        		    msgs[inx] = tmpMessage[messageTotalCount - ( rowSize*(pageIndex) ) +inx];
    		    }
    		} else {
            	int messageTotalCount = folder.getMessageCount();

        	    if ( (messageTotalCount / rowSize) < pageIndex ) {
    		    	msgs = folder.getMessages(1, messageTotalCount % rowSize);
    	    	} else {
            	    // This gives the same paging over message numbers. With 25 messages and
            	    // rowSize 10, page 1 is messages 16 to 25, page 2 is 6 to 15, and page 3 is
            	    // handled above as messages 1 to 5.
            	    msgs = folder.getMessages(messageTotalCount-(rowSize*(pageIndex))+1, messageTotalCount-(rowSize*(pageIndex-1)) );
            	}
            }

        	String fromName = null;
        	String fromAddress = null;
        	Address[] address = null;
        	String subject = null;
        	MailMessage message = null;

        	String[] subjectHeader = null;

        	for (int inx=0; inx<msgs.length; inx++) {
                message = new MailMessage();
                // A message without a sender must not keep the sender of the message before it.
                fromName = null;
                fromAddress = null;

                // Reads the array from its end, so each page is returned newest first.
                address = msgs[msgs.length-(inx+1)].getFrom();

                if (address != null) {
                    if (address instanceof InternetAddress[]) {
	                    fromName = ((InternetAddress)address[0]).getPersonal();
	                    fromAddress = ((InternetAddress)address[0]).getAddress();

	                    try {
	                       // A personal name with no encoded word ("=?") is turned back into bytes
	                       // with charsetName and rebuilt with the platform default charset.
	                       // Encoded words are left for MimeUtility.decodeText below.
	                       fromName = (fromName == null || address[0].toString().indexOf("=?") != -1) ? fromName : new String(fromName.getBytes(charsetName));
						} catch (UnsupportedEncodingException uee) {
							throw new MailException( "DSOMAL025", "MailReceiver-getMessagesForPage(int rowSize, int pageIndex, SearchTerm searchTerm) ▶ "+"Error occurred while getting Message object.", uee );
						}
	                } else {
	                    fromName = address[0].toString();
	                    fromAddress = address[0].toString();
	                }
	            }

	            try {
				    // A missing part of the sender is stored as an empty string, so the caller never
				    // sees null.
				    message.setFromName((fromName != null) ? MimeUtility.decodeText(fromName) : "");
				    message.setFromAddress((fromAddress != null) ? MimeUtility.decodeText(fromAddress) : "");
			    } catch (Exception ex) {
			    	LOGGER.error("MailReceiver-getMessagesForPage(int rowSize, int pageIndex, SearchTerm searchTerm) ▶ "+"Error occurred while getting MimeUtility  decodeText.", ex);
			    }

				subjectHeader = msgs[msgs.length-(inx+1)].getHeader("subject");

				// The raw header is checked rather than getSubject(), because getSubject() has
				// already decoded any encoded words. Only subjects without them are re-read
				// through charsetName. A message without a subject gets null from getSubject().
				if (subjectHeader == null || subjectHeader[0].indexOf("=?") != -1) {

	                subject = msgs[msgs.length-(inx+1)].getSubject();
		        } else {

	                try {
	                	subject = new String(msgs[msgs.length-(inx+1)].getSubject().getBytes(charsetName));
					} catch (UnsupportedEncodingException uee) {
						throw new MailException( "DSOMAL059", "MailReceiver-getMessagesForPage(int rowSize, int pageIndex, SearchTerm searchTerm) ▶ "+"Error occurred while getting Message object.", uee );
					}
	            }

				message.setSubject(subject);
                message.setSentDate(msgs[msgs.length-(inx+1)].getSentDate());
                message.setReceivedDate(msgs[msgs.length-(inx+1)].getReceivedDate());
                message.setMessageNumber(msgs[msgs.length-(inx+1)].getMessageNumber());
				message.setFlags(msgs[msgs.length-(inx+1)].getFlags());

                messages.add(message);
        }
        } catch( MessagingException e ){
        	throw new MailException( "DSOMAL060", "MailReceiver-getMessagesForPage(int rowSize, int pageIndex, SearchTerm searchTerm) ▶ "+"Error occurred while getting Message object.", e );
        }
        return messages;
    }

     /**
	 * 메시지 콘텐츠를 반환한다..
	 *
	 * @param msg
	 * @return 메일메시지
	 */
    public MailMessage getMesssageContent(Message msg) {

        MailMessage mailMessage = new MailMessage();
        Recipients recipients = new Recipients();

        try{
            Address[] address = msg.getFrom();

            if ( address != null ){
                System.out.println(address[0].toString());

                // An address with encoded words is decoded; any other address is re-read through
                // charsetName.
                if(address[0].toString().indexOf("=?") != -1) {
                    mailMessage.setFrom(MimeUtility.decodeText(address[0].toString()));
                } else {
                    mailMessage.setFrom(new String(address[0].toString().getBytes(charsetName)));
                }
            }

            address = msg.getRecipients(Message.RecipientType.TO);

            if ( address != null ){
                List<String> to = new ArrayList<String>();

                for ( int jnx=0; jnx<address.length; jnx++ ) {
                    // Each address is re-read through charsetName if it has no encoded word, then
                    // decoded. This is the same rule used for CC and BCC below.
                    to.add(MimeUtility.decodeText(address[jnx].toString().indexOf("=?") != -1 ? address[jnx].toString() : new String(address[jnx].toString().getBytes(charsetName))));
                }

                recipients.setTo(to);
            }

            address = msg.getRecipients(Message.RecipientType.CC);

            if ( address != null ){
                List<String> cc = new ArrayList<String>();

                for ( int jnx=0; jnx<address.length; jnx++ ) {
                    cc.add(MimeUtility.decodeText(address[jnx].toString().indexOf("=?") != -1 ? address[jnx].toString() : new String(address[jnx].toString().getBytes(charsetName))));
                }

                recipients.setCc(cc);
            }

            address = msg.getRecipients(Message.RecipientType.BCC);

            if ( address != null ){
                List<String> bcc = new ArrayList<String>();

                for ( int jnx=0; jnx<address.length; jnx++ ) {
                    bcc.add(MimeUtility.decodeText(address[jnx].toString().indexOf("=?") != -1 ? address[jnx].toString() : new String(address[jnx].toString().getBytes(charsetName))));
                }

                recipients.setBcc(bcc);
            }

            mailMessage.setRecipients(recipients);

            String subject = null;
            String[] subjectHeader = msg.getHeader("subject");

            if (subjectHeader == null || subjectHeader[0].indexOf("=?") != -1) {
                subject = msg.getSubject();
            } else {
            	subject = new String(msg.getSubject().getBytes(charsetName));
            }

            mailMessage.setSubject(subject);
            mailMessage.setSentDate(msg.getSentDate());
            mailMessage.setReceivedDate(msg.getReceivedDate());
            mailMessage.setContentType(msg.getContentType());
            mailMessage.setMessageNumber(msg.getMessageNumber());
            mailMessage.setFlags(msg.getFlags());
            mailMessage.setContent(getContent(msg));
            mailMessage.setFiles(getAttachedFiles(msg));

        } catch(MessagingException me){
        	throw new MailException( "DSOMAL026", "MailReceiver-getMesssageContent(Message msg) ▶ "+"Error occurred while getting Message object.", me );
        } catch(Exception e){
        	throw new MailException( "DSOMAL061", "MailReceiver-getMesssageContent(Message msg) ▶ "+"Error occurred while getting Message object.", e );
        }
        return mailMessage;
    }


    /**
	 * 메일 내용을 반환한다.
	 *
	 * @param part
	 * @return 메일 내용
	 */
    private Content getContent(Part part) throws Exception {

	    Content content = new Content();
	    Object obj = part.getContent();

	    // A string that carries a file name is treated as an attachment, not as body text. Parts
	    // that are neither text nor multipart give an empty Content.
	    if (obj instanceof String && part.getFileName() == null) {
            content.setContentBody((String)obj);
	        content.setContentType(part.getContentType());
	    } else if(obj instanceof Multipart) {

	        Multipart mpt = (Multipart)obj;
	        int count = mpt.getCount();

		    // Recursion mirrors the multipart tree as child contents.
		    for (int i=0; i<count; i++) {
		        content.addChildContent(getContent(mpt.getBodyPart(i)));
		    }
	    }
		return content;
	}


    /**
	 * 첨부 파일을 반환한다.
	 *
	 * @param part
	 * @return 첨부 파일
	 */
    private List<AttachedFile> getAttachedFiles(Part part) throws Exception {

        // Resets the counter before listing so each message's attachments are numbered from 0.
        // The download overload compares its fileIndex argument against this same field.
        fileIndex = 0;
        return getAttachedFile(part);
    }


    /**
	 * 첨부 파일을 반환한다.
	 *
	 * @param part
	 * @return 첨부 파일
	 */
    private List<AttachedFile> getAttachedFile(Part part) throws Exception {

    	AttachedFile file = null;
    	List<AttachedFile> list = new ArrayList<AttachedFile>();

    	if (part.getContent() instanceof Multipart) {

            Multipart mpt = (Multipart) part.getContent();

            // Nested multiparts are walked as the download walks them, so both number the same
            // parts.
            for (int i=0; i<mpt.getCount(); i++) {
            	list.addAll(getAttachedFile(mpt.getBodyPart(i)));
            }
        } else {
        	file = getSingleAttachedFile(part);

        	if (file != null) {
                list.add(file);
        	}
        }

        return list;
    }


    /**
	 * 첨부 파일을 반환한다.
	 *
	 * @param part
	 * @return 첨부 파일
	 */
    private AttachedFile getSingleAttachedFile(Part part) throws Exception {

    	AttachedFile attachedFile = new AttachedFile();
	    Object obj = part.getContent();

    	// A part counts as a file if its content is a stream or it carries a file name. Parts with
    	// a Content-ID are skipped here and take no index number, so their files are fetched
    	// through the contentId overload instead. A stream without a file name is listed with a
    	// null name.
    	if ((obj instanceof InputStream) || (part.getFileName() != null)) {
	        if (part.getHeader("Content-ID") != null) {
	        	return null;
	        }

    		attachedFile.setFileName( (part.getFileName() != null) ? MimeUtility.decodeText(part.getFileName()) : null);
			attachedFile.setFileIndex(fileIndex++);

	    	return attachedFile;
    	}

    	return null;
    }


    /**
	 * 첨부 파일을 반환한다.
	 * InputStream for a part at file System
	 *
	 * @param fileName
	 * @param fileIndex
	 * @param part
	 * @return 첨부 파일
	 */
    public File getAttachedFile(String fileName, int fileIndex, Part part) {

    	File file = null;

        try {

            // A download starts counting from 0 at the message itself; nested parts go on counting.
            if (part instanceof Message) {
                this.fileIndex = 0;
            }

            Object obj = part.getContent();
            /**
             * 첨부 파일이 아니거나 Content-ID가 있는 경우, Multipart이면 그 내부의 file를 재귀적으로 호출
             */
            if ((!(obj instanceof InputStream) && part.getFileName() == null) || part.getHeader("Content-ID") != null) {

                if (obj instanceof Multipart) {

	                Multipart mpt = (Multipart)obj;
	                int count = mpt.getCount();

                    for (int inx=0; inx<count; inx++) {

                        file = getAttachedFile(fileName, fileIndex, mpt.getBodyPart(inx));

                        // Stops at the first child that produced a file on disk.
                        if ( (file != null) && (file.isFile()) ) {
                            break;
                        }
                    }
                }
            }
            /**
             * InputStream 인 경우 파일 다운로드
             */
            else {

	            // A part matches only on both its decoded file name and its position among
	            // attachments. This way two attachments with the same name can still be told
	            // apart. A part without a file name never matches.
	            if (part.getFileName() != null && fileName.equals(MimeUtility.decodeText(part.getFileName())) && fileIndex == this.fileIndex) {
                    file = toLocalFile(fileName);

                    InputStream ins = null;
                    FileOutputStream fout = null;

					try {
						// String content is decoded and re-encoded with charsetName before it is
						// written. Stream content is copied byte for byte.
						if (obj instanceof String) {
							ins = new ByteArrayInputStream(
										MimeUtility.decodeText(obj.toString())
											.getBytes(charsetName));
						} else {
							ins = (InputStream) obj;
						}

						fout = new FileOutputStream(file);

                        int nextByte;

                        while ((nextByte = ins.read()) != -1) {
                            fout.write(nextByte);
                        }
                    } catch (IOException ie) {
                    	throw new MailException( "DSOMAL019", "MailReceiver-getAttachedFile(String fileName, int fileIndex, Part part) ▶ "+"Error occurred while getting Message object.", ie );
                    }
                    finally {
                        if (fout != null) {
                            fout.close();
                        }
                        if (ins != null) {
                            ins.close();
                        }
                    }
                }
                // The counter advances for every attachment-like part visited, matched or not.
                // This keeps the positions in step with the numbering given by
                // getSingleAttachedFile.
                this.fileIndex++;
            }
            return file;
        } catch (IOException e) {
        	throw new MailException( "DSOMAL054", "MailReceiver-getAttachedFile(String fileName, int fileIndex, Part part) ▶ "+"Error occurred while getting Message object.", e );
		} catch (MessagingException me) {
			throw new MailException( "DSOMAL055", "MailReceiver-getAttachedFile(String fileName, int fileIndex, Part part) ▶ "+"Error occurred while getting Message object.", me );
		}
    }


    /**
	 * 첨부 파일을 반환한다.
	 *
	 * @param part
	 * @param contentId
	 * @return 첨부 파일
	 */
    public File getAttachedFile(String contentId, Part part) {

    	File file = null;

        try {
            Object obj = part.getContent();

			// Descends into a part when it is not file-like or has no Content-ID. Only parts with
			// a Content-ID reach the match below.
			if ((!(obj instanceof InputStream) && part.getFileName() == null) || part.getHeader("Content-ID") == null) {

                if (obj instanceof Multipart) {

	                Multipart mpt = (Multipart)obj;
	                int count = mpt.getCount();

	                for (int i=0; i<count; i++) {

                        file = getAttachedFile(contentId, mpt.getBodyPart(i));

                        if ((file != null) && (file.isFile())) {
                            break;
                        }
                    }
                }
            } else if (part.getHeader("Content-ID")[0].indexOf(contentId) != -1) {

				// A part without a file name is saved under the content id.
				file = toLocalFile((part.getFileName() != null) ? MimeUtility.decodeText(part.getFileName()) : contentId);

				InputStream ins = null;
				FileOutputStream fout = null;

				try {
					if (obj instanceof String) {
						ins = new ByteArrayInputStream(
									MimeUtility.decodeText(obj.toString())
										.getBytes(charsetName));
					} else {
						ins = (InputStream) obj;
					}

					fout = new FileOutputStream(file);

					int nextByte;
					while ((nextByte = ins.read()) != -1) {
						fout.write(nextByte);
					}
				} catch (IOException ie) {
					throw new MailException( "DSOMAL020", "MailReceiver-getAttachedFile(String contentId, Part part) ▶ "+"Error occurred while getting Message object.", ie );
				} finally {
					if (fout != null) {
						fout.close();
					}

					if (ins != null) {
						ins.close();
					}
				}
            }

        } catch (IOException e) {
        	throw new MailException( "DSOMAL057", "MailReceiver-getAttachedFile(String contentId, Part part) ▶ "+"Error occurred while getting Message object.", e );
		} catch (MessagingException me) {
			throw new MailException( "DSOMAL058", "MailReceiver-getAttachedFile(String contentId, Part part) ▶ "+"Error occurred while getting Message object.", me );
		}
        return file;
    }


    /**
	 * 첨부 파일명에서 디렉터리 부분을 제외한 이름으로 파일 객체를 생성한다.
	 *
	 * @param fileName
	 * @return 파일 객체
	 */
    private File toLocalFile(String fileName) {
    	// Backslashes are turned into slashes first, so both path styles lose their directory
    	// part. For example, "C:\\tmp\\a.pdf" and "../x/a.pdf" both become "a.pdf". The result is
    	// resolved against the working directory.
    	String name = new File(fileName.replace('\\', '/')).getName();
    	// A bare "." or ".." would name a directory rather than a file, so it is replaced by an
    	// empty name.
    	if (name.equals("..") || name.equals(".")) {
    		name = "";
    	}
    	return new File(name);
    }


     /**
	 * 문자셋 이름을 설정한다.
	 *
	 * @param charsetName
	 */
    public void setCharsetName(String charsetName) {
    	// Affects every header and attachment read after this call, but not messages that were
    	// already converted.
    	this.charsetName = charsetName;
    }
}
