/*
 * Connects to the mailbox given by five command-line arguments, opens INBOX and prints the box
 * list, the total, new and unread counts, and a summary of up to ten messages. If the box is not
 * empty, it then reads the newest message in full, prints its headers and every body text in its
 * content tree, and saves each listed attachment. The receiver is closed in a finally block, so
 * the connection ends even when a read throws.
 */
import alrelix.mail.MailReceiver;
import alrelix.mail.model.AttachedFile;
import alrelix.mail.model.Content;
import alrelix.mail.model.MailMessage;

import java.util.Arrays;

import javax.mail.Message;

/**
 * MailReceiver로 메일함을 읽는 예제
 *
 * java -cp CLASSPATH example/ReadMailbox.java host user password protocol port
 */
public class ReadMailbox {

    public static void main(String[] args) {
        // Exit code 2 marks a usage error; the receiver is never built with a wrong argument
        // count.
        if (args.length != 5) {
            System.err.println("usage: ReadMailbox host user password protocol port");
            System.exit(2);
        }

        MailReceiver receiver = new MailReceiver(args[0], args[1], args[2], args[3], args[4]);
        receiver.open("INBOX");
        try {
            System.out.println("boxes: " + Arrays.toString(receiver.getMessageBoxList()));
            System.out.println("messages: " + receiver.getMessageCount() + ", new: " + receiver.getNewMessageCount()
                + ", unread: " + receiver.getUnreadMessageCount());

            // Page size 10, page 1, and null for no search term.
            for (MailMessage summary : receiver.getMessagesForPage(10, 1, null)) {
                System.out.println("#" + summary.getMessageNumber() + " " + summary.getSentDate() + " "
                    + summary.getFromName() + " <" + summary.getFromAddress() + "> " + summary.getSubject());
            }

            // Guards the [0] index below, which would fail on an empty box.
            if (receiver.getMessageCount() > 0) {
                Message newest = receiver.getRecentMessages(1)[0];
                MailMessage mail = receiver.getMesssageContent(newest);
                System.out.println("from: " + mail.getFrom() + ", to: " + mail.getRecipients().getTo());
                System.out.println("subject: " + mail.getSubject() + ", type: " + mail.getContentType());
                printBodies(mail.getContent());
                for (AttachedFile file : mail.getFiles()) {
                    // An attachment is found again by its name and its index within this message,
                    // both taken from the parsed list.
                    System.out.println("saved: " + receiver.getAttachedFile(file.getFileName(), file.getFileIndex(), newest).getAbsolutePath());
                }
            }
        } finally {
            receiver.close();
        }
    }

    /**
     * Walks the tree depth first; parts without body text, such as multipart containers, print
     * nothing, but their children are still visited.
     */
    private static void printBodies(Content content) {
        if (content.getContentBody() != null) {
            System.out.println("body (" + content.getContentType() + "): " + content.getContentBody().trim());
        }
        for (Content child : content.getChildContents()) {
            printBodies(child);
        }
    }
}
