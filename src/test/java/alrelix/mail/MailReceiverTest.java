/*
 * Runs a GreenMail server on IMAPS, POP3S, IMAP and POP3, and delivers seven messages in a fixed
 * order before each test, so message numbers 1 to 7 are known in advance. Each test then drives
 * MailReceiver over IMAPS and checks counts, newest-first ordering, paging with and without a
 * search term, parsing of headers and content trees, and saving attachments by name and index or
 * by Content-ID. Tests that deliver more messages reopen INBOX so the new ones appear as 8 and 9.
 * Saved files land in the working directory, and read() deletes them after checking.
 */
package alrelix.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import alrelix.mail.exception.MailException;
import alrelix.mail.model.AttachedFile;
import alrelix.mail.model.Content;
import alrelix.mail.model.MailMessage;

import com.icegreen.greenmail.junit4.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SubjectTerm;
import javax.mail.util.ByteArrayDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * GreenMail 서버에 메일을 배달하고 MailReceiver로 읽는 테스트
 */
public class MailReceiverTest {

    static {
        // GreenMail's certificate is self-signed, so the client trusts it through GreenMail's factory.
        Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
    }

    private static final String HOST = "127.0.0.1";
    /**
     * Content of the inline image in message 5, compared byte for byte against the saved file.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};

    /**
     * Servers run on the standard ports, so a receiver built without a port is expected to pick
     * 993 for IMAPS, 995 for POP3S, 143 for IMAP and 110 for POP3.
     */
    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup[] {
        new ServerSetup(993, HOST, ServerSetup.PROTOCOL_IMAPS), new ServerSetup(995, HOST, ServerSetup.PROTOCOL_POP3S),
        new ServerSetup(143, HOST, ServerSetup.PROTOCOL_IMAP), new ServerSetup(110, HOST, ServerSetup.PROTOCOL_POP3)});

    /**
     * Used only to build messages for delivery, never to connect.
     */
    private final Session session = Session.getInstance(new Properties());
    private GreenMailUser bob;
    private MailReceiver receiver;
    private Message attachments;

    /** Delivers seven messages to bob and opens his INBOX over IMAPS. */
    @Before
    public void deliver() throws Exception {
        // deliver appends in call order, so message numbers follow the order of the deliver calls
        // below.
        bob = greenMail.setUser("bob@localhost", "bob", "secret");
        for (int i = 1; i <= 3; i++) {
            bob.deliver(message(new InternetAddress("plain@localhost"), "plain " + i, "text " + i));
        }

        // 4: a body, a.txt, a nested multipart holding sub/x.txt, and b.txt.
        MimeMessage msg = message(new InternetAddress("Alice <alice@localhost>"), "attachments",
            multipart("mixed", "body", attachment("alpha", "a.txt"), nested(multipart("mixed", attachment("ex", "sub/x.txt"))), attachment("beta", "b.txt")));
        msg.setRecipients(Message.RecipientType.CC, "carol@localhost");
        msg.setRecipients(Message.RecipientType.BCC, "dave@localhost");
        bob.deliver(msg);

        // 5: an HTML body with an inline image named by its Content-ID.
        MimeBodyPart image = new MimeBodyPart();
        image.setDataHandler(new DataHandler(new ByteArrayDataSource(PNG, "image/png")));
        image.setFileName("logo.png");
        image.setContentID("<img1>");
        MimeBodyPart html = new MimeBodyPart();
        html.setText("<img src=\"cid:img1\">", "UTF-8", "html");
        bob.deliver(message(new InternetAddress("plain@localhost"), "inline", multipart("related", html, image)));

        // 6: sender name and subject as encoded words, and a UTF-8 text attachment.
        msg = message(new InternetAddress("hong@localhost", "홍길동", "UTF-8"), "", multipart("mixed", "body", attachment("안녕", "note.txt")));
        msg.setSubject("안녕하세요", "UTF-8");
        bob.deliver(msg);

        // 7: a raw 8-bit UTF-8 subject.
        bob.deliver(raw("From: plain@localhost\r\nTo: bob@localhost\r\nSubject: 8비트 제목\r\n\r\nraw\r\n"));

        // The mixed-case protocol name is accepted; the four-argument constructor is expected to
        // use SSL, as its POP3 case on port 995 shows.
        receiver = opened(new MailReceiver(HOST, "bob", "secret", "Imap"));
        // Message 4, fetched once and shared by the tests that read or save its attachments.
        attachments = receiver.getMessage(4);
    }

    @After
    public void close() {
        // readsAfterCloseReportTheBoxIsNotOpen has already closed the receiver, so close is
        // expected to tolerate a second call.
        receiver.close();
    }

    @Test
    public void createsReceiversForEachConstructorAndRefusesOtherProtocols() {
        // countSeven returns the port of the connected store, so each line checks the port the
        // constructor chose: the boolean picks SSL, and a port string is used as given.
        assertEquals(995, countSeven(new MailReceiver(HOST, "bob", "secret", "POP3")));
        assertEquals(993, countSeven(new MailReceiver(HOST, "bob", "secret", "imap", true)));
        assertEquals(143, countSeven(new MailReceiver(HOST, "bob", "secret", "imap", false)));
        assertEquals(110, countSeven(new MailReceiver(HOST, "bob", "secret", "pop3", false)));
        assertEquals(995, countSeven(new MailReceiver(HOST, "bob", "secret", "pop3", "995")));
        // A plain connection to a plain port.
        assertEquals(143, countSeven(new MailReceiver(HOST, "bob", "secret", "imap", "143", false)));

        // Unsupported protocols are refused at construction, before any connection, and each
        // constructor form reports its own code.
        assertRefused("DSOMAL013", () -> new MailReceiver(HOST, "bob", "secret", "smtp"));
        assertRefused("DSOMAL012", () -> new MailReceiver(HOST, "bob", "secret", "smtp", true));
        assertRefused("DSOMAL017", () -> new MailReceiver(HOST, "bob", "secret", "smtp", "25"));
        assertRefused("DSOMAL017", () -> new MailReceiver(HOST, "bob", "secret", "smtp", "25", false));
    }

    @Test
    public void closeExpungesDeletedMessagesAndAWrongPasswordIsMasked() throws Exception {
        // Message 1 is only flagged; the count of 6 after reopening holds only if close expunges
        // it.
        receiver.getMessage(1).setFlag(Flags.Flag.DELETED, true);
        receiver.close();
        receiver.open("INBOX");
        assertEquals(6, receiver.getMessageCount());

        try {
            // A failed login must raise DSOMAL014, and its message must show the password as four
            // asterisks without containing the real one.
            new MailReceiver(HOST, "bob", "not-the-password", "imap").open("INBOX");
            fail();
        } catch (MailException e) {
            assertEquals("DSOMAL014", e.getCode());
            assertTrue(e.getMessage().contains("password[****]"));
            assertFalse(e.getMessage().contains("not-the-password"));
        }
    }

    @Test
    public void countsAllNewAndUnreadMessages() throws Exception {
        // Marking one message seen is expected to lower only the unread count, to 6, while the new
        // count stays at all 7 delivered.
        receiver.getMessage(2).setFlag(Flags.Flag.SEEN, true);
        assertEquals(7, receiver.getMessageCount());
        assertEquals(7, receiver.getNewMessageCount());
        assertEquals(6, receiver.getUnreadMessageCount());
    }

    @Test
    public void fetchesMessagesNewestFirst() throws Exception {
        assertEquals("plain 2", receiver.getMessage(2).getSubject());
        assertEquals(7, receiver.getAllMessages().length);
        // Asking for 3 of 7 must give numbers 7, 6, 5 in that order, newest first.
        Message[] recent = receiver.getRecentMessages(3);
        assertArrayEquals(new int[] {7, 6, 5}, new int[] {recent[0].getMessageNumber(), recent[1].getMessageNumber(), recent[2].getMessageNumber()});
    }

    @Test
    public void readsAfterCloseReportTheBoxIsNotOpen() {
        // Each read after close must fail with its own code, which tells which call ran on a
        // closed box.
        receiver.close();
        assertRefused("DSOMAL005", () -> receiver.getMessage(1));
        assertRefused("DSOMAL002", () -> receiver.getAllMessages());
        assertRefused("DSOMAL009", () -> receiver.getRecentMessages(1));
        assertRefused("DSOMAL007", () -> receiver.getMessageCount());
        assertRefused("DSOMAL008", () -> receiver.getNewMessageCount());
        assertRefused("DSOMAL011", () -> receiver.getUnreadMessageCount());
        assertRefused("DSOMAL004", () -> receiver.getFolder());
        assertRefused("DSOMAL010", () -> receiver.getStore());
    }

    @Test
    public void listsTheMailboxes() throws Exception {
        // A folder created through the receiver's store must appear in the list beside INBOX.
        receiver.getStore().getFolder("Archive").create(Folder.HOLDS_MESSAGES);
        List<String> boxes = Arrays.asList(receiver.getMessageBoxList());
        assertTrue(boxes.toString(), boxes.contains("INBOX") && boxes.contains("Archive"));

        // A receiver that was never opened cannot list boxes and reports DSOMAL006.
        assertRefused("DSOMAL006", () -> new MailReceiver(HOST, "bob", "secret", "imap").getMessageBoxList());
    }

    @Test
    public void handsOutTheOpenFolderAndTheConnectedStore() {
        assertEquals("INBOX", receiver.getFolder().getFullName());
        assertTrue(receiver.getFolder().isOpen());
        assertTrue(receiver.getStore().isConnected());
    }

    @Test
    public void pagesThroughSummariesNewestFirst() throws Exception {
        // Pages run newest first: with size 3, page 1 is 7, 6, 5 and page 3 holds only 1, since
        // the pages are 7 to 5, 4 to 2, then 1.
        List<MailMessage> page = receiver.getMessagesForPage(3, 1, null);
        assertEquals(Arrays.asList(7, 6, 5), numbers(page));
        // The raw 8-bit subject of message 7 and the encoded name and subject of message 6 must
        // come back decoded; an address with no display name gives an empty name, not null.
        assertEquals("8비트 제목", page.get(0).getSubject());
        assertEquals("plain@localhost", page.get(0).getFromAddress());
        assertEquals("", page.get(0).getFromName());
        assertEquals("홍길동", page.get(1).getFromName());
        assertEquals("hong@localhost", page.get(1).getFromAddress());
        assertEquals("안녕하세요", page.get(1).getSubject());
        assertNotNull(page.get(1).getSentDate());
        assertNotNull(page.get(1).getReceivedDate());
        assertNotNull(page.get(1).getFlags());
        assertEquals(Arrays.asList(1), numbers(receiver.getMessagesForPage(3, 3, null)));

        // The search term filters before paging: only messages 3, 2 and 1 match, so page 1 of size
        // 2 is 3, 2 and page 2 is 1.
        SubjectTerm plain = new SubjectTerm("plain");
        assertEquals(Arrays.asList(3, 2), numbers(receiver.getMessagesForPage(2, 1, plain)));
        assertEquals(Arrays.asList(1), numbers(receiver.getMessagesForPage(2, 2, plain)));

        // 8 has no sender and no subject and is read after 9, which has both.
        bob.deliver(raw("To: bob@localhost\r\n\r\nnobody\r\n"));
        bob.deliver(raw("From: Alice <alice@localhost>\r\nTo: bob@localhost\r\nSubject: after\r\n\r\nhi\r\n"));
        // After reopening, page 1 of size 2 is 9, 8, so index 1 is the message with neither sender
        // nor subject, whose name and address are empty strings while its subject is null.
        receiver.open("INBOX");
        MailMessage anonymous = receiver.getMessagesForPage(2, 1, null).get(1);
        assertEquals(8, anonymous.getMessageNumber());
        assertEquals("", anonymous.getFromName());
        assertEquals("", anonymous.getFromAddress());
        assertNull(anonymous.getSubject());
    }

    @Test
    public void readsAWholeMessage() throws Exception {
        // The full read joins name and address in from and fills To, Cc and Bcc from the headers
        // set when message 4 was delivered.
        MailMessage mail = receiver.getMesssageContent(attachments);
        assertEquals("Alice <alice@localhost>", mail.getFrom());
        assertEquals(Arrays.asList("bob@localhost"), mail.getRecipients().getTo());
        assertEquals(Arrays.asList("carol@localhost"), mail.getRecipients().getCc());
        assertEquals(Arrays.asList("dave@localhost"), mail.getRecipients().getBcc());
        assertEquals("attachments", mail.getSubject());
        assertTrue(mail.getContentType().startsWith("multipart/mixed"));
        assertEquals(4, mail.getMessageNumber());
        assertNotNull(mail.getSentDate());

        // The top multipart has four parts: body, a.txt, the nested multipart and b.txt; the
        // nested one at index 2 keeps its single child as a subtree.
        List<Content> parts = mail.getContent().getChildContents();
        assertEquals(4, parts.size());
        assertEquals("body", parts.get(0).getContentBody());
        assertEquals(1, parts.get(2).getChildContents().size());
        // The nested attachment is listed and numbered as the download numbers it.
        assertEquals(Arrays.asList("0:a.txt", "1:sub/x.txt", "2:b.txt"), files(mail));

        // Message 6 shows the decoded display name joined with the address.
        assertEquals("홍길동 <hong@localhost>", receiver.getMesssageContent(receiver.getMessage(6)).getFrom());

        bob.deliver(raw("To: bob@localhost\r\n\r\nnobody\r\n"));
        receiver.open("INBOX");
        // With no From or Subject header, the full read gives null for both, unlike the empty
        // sender strings of page summaries.
        mail = receiver.getMesssageContent(receiver.getMessage(8));
        assertNull(mail.getFrom());
        assertNull(mail.getSubject());
    }

    @Test
    public void savesAttachmentsByNameAndIndex() throws Exception {
        // The index counts attachments across nested parts in document order, so b.txt is 2
        // although it is the fourth top-level part.
        assertEquals("alpha", read(receiver.getAttachedFile("a.txt", 0, attachments)));
        // Each call counts the attachments from 0 again.
        assertEquals("beta", read(receiver.getAttachedFile("b.txt", 2, attachments)));
        File nested = receiver.getAttachedFile("sub/x.txt", 1, attachments);
        // Only the last path segment of sub/x.txt is kept, and the file lands in the working
        // directory as x.txt.
        assertEquals(new File("x.txt"), nested);
        assertEquals("ex", read(nested));
        // Name and index must both match: a.txt is index 0, so index 1 gives null rather than a
        // file.
        assertNull(receiver.getAttachedFile("a.txt", 1, attachments));

        assertEquals(Arrays.asList("0:a.txt", "1:sub/x.txt", "2:b.txt"), files(receiver.getMesssageContent(attachments)));

        // A binary part without a file name is listed and counted, but not matched.
        bob.deliver(raw("From: plain@localhost\r\nContent-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\n"
            + "Content-Type: application/octet-stream\r\n\r\nbin\r\n--b\r\nContent-Disposition: attachment; filename=a.txt\r\n\r\nalpha\r\n--b--\r\n"));
        receiver.open("INBOX");
        Message unnamed = receiver.getMessage(8);
        // The unnamed part takes index 0 with a null name, which pushes a.txt to index 1, and
        // saving by that index still finds it.
        assertEquals(Arrays.asList("0:null", "1:a.txt"), files(receiver.getMesssageContent(unnamed)));
        assertEquals("alpha", read(receiver.getAttachedFile("a.txt", 1, unnamed)));
    }

    @Test
    public void savesAnInlinePartByContentId() throws Exception {
        // This overload finds the part by its Content-ID without angle brackets and saves it under
        // the part's file name.
        File logo = receiver.getAttachedFile("img1", receiver.getMessage(5));
        assertEquals(new File("logo.png"), logo);
        assertArrayEquals(PNG, Files.readAllBytes(logo.toPath()));
        // The inline image can be saved on request but is not listed among the message's files.
        assertTrue(receiver.getMesssageContent(receiver.getMessage(5)).getFiles().isEmpty());

        // An inline part without a file name is saved under its Content-ID.
        bob.deliver(raw("From: plain@localhost\r\nContent-Type: multipart/related; boundary=b\r\n\r\n--b\r\n"
            + "Content-Type: image/png\r\nContent-ID: <img2>\r\n\r\npng\r\n--b--\r\n"));
        receiver.open("INBOX");
        assertEquals("png", read(receiver.getAttachedFile("img2", receiver.getMessage(8))));
    }

    @Test
    public void theCharsetEncodesSavedTextAttachments() throws Exception {
        Message korean = receiver.getMessage(6);
        // With no charset set, the two Korean characters are expected back as question marks when
        // read as UTF-8; after setting UTF-8 they match the original text.
        assertEquals("??", read(receiver.getAttachedFile("note.txt", 0, korean)));
        receiver.setCharsetName("UTF-8");
        assertEquals("안녕", read(receiver.getAttachedFile("note.txt", 0, korean)));
    }

    /**
     * A MimeMultipart becomes the body as given; any other content is cast to String and set as
     * plain text.
     */
    private MimeMessage message(InternetAddress from, String subject, Object content) throws Exception {
        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(from);
        msg.setRecipients(Message.RecipientType.TO, "bob@localhost");
        msg.setSubject(subject);
        msg.setSentDate(new java.util.Date());
        if (content instanceof MimeMultipart) {
            msg.setContent((MimeMultipart) content);
        } else {
            msg.setText((String) content);
        }
        // saveChanges fills derived headers such as Content-Type before the message is delivered.
        msg.saveChanges();
        return msg;
    }

    /**
     * Parses the text as a whole message with its headers as written, so the 8-bit subject reaches
     * the server without encoding.
     */
    private MimeMessage raw(String text) throws Exception {
        return new MimeMessage(session, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A UTF-8 text part attached under the file name. */
    private static MimeBodyPart attachment(String text, String fileName) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        part.setText(text, "UTF-8");
        part.setFileName(fileName);
        return part;
    }

    private static MimeBodyPart nested(MimeMultipart multipart) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        part.setContent(multipart);
        return part;
    }

    /**
     * String arguments become UTF-8 text parts; every other argument must already be a
     * MimeBodyPart, or the cast throws.
     */
    private static MimeMultipart multipart(String subtype, Object... parts) throws Exception {
        MimeMultipart multipart = new MimeMultipart(subtype);
        for (Object part : parts) {
            if (part instanceof String) {
                MimeBodyPart body = new MimeBodyPart();
                body.setText((String) part, "UTF-8");
                part = body;
            }
            multipart.addBodyPart((MimeBodyPart) part);
        }
        return multipart;
    }

    private static MailReceiver opened(MailReceiver receiver) {
        receiver.open("INBOX");
        return receiver;
    }

    /** Opens INBOX, checks that all seven messages are there, closes, and gives the port it used. */
    private static int countSeven(MailReceiver receiver) {
        opened(receiver);
        try {
            assertEquals(7, receiver.getMessageCount());
            // The store's URL name carries the port actually used, which the constructor test
            // compares.
            return receiver.getStore().getURLName().getPort();
        } finally {
            // Closing in finally ends each connection even when the count assertion fails.
            receiver.close();
        }
    }

    /**
     * Passes only when the call throws a MailException with this code; any other exception
     * propagates, and a call that returns normally reaches fail.
     */
    private static void assertRefused(String code, Runnable call) {
        try {
            call.run();
            fail("expected " + code);
        } catch (MailException e) {
            assertEquals(code, e.getCode());
        }
    }

    /**
     * Message numbers of a page in list order, for comparison with Arrays.asList.
     */
    private static List<Integer> numbers(List<MailMessage> page) {
        Integer[] numbers = new Integer[page.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = page.get(i).getMessageNumber();
        }
        return Arrays.asList(numbers);
    }

    /**
     * Formats each attachment as index:name, so one list checks both numbering and names; a
     * missing name prints as null.
     */
    private static List<String> files(MailMessage mail) {
        String[] files = new String[mail.getFiles().size()];
        for (int i = 0; i < files.length; i++) {
            AttachedFile file = mail.getFiles().get(i);
            files[i] = file.getFileIndex() + ":" + file.getFileName();
        }
        return Arrays.asList(files);
    }

    /** Reads a saved file as UTF-8 and deletes it, so the next run cannot find it. */
    private static String read(File file) throws Exception {
        // Asserting non-null first turns a missed attachment into a clear failure instead of a
        // NullPointerException below.
        assertNotNull(file);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(file.delete());
        return text;
    }
}
