// Stand-in for the SMS and mail gateway: every text sent goes to the shell's outbox.
package kd.bos.servicehelper.message;

import stub.Host;

public final class MessageServiceHelper {
    private MessageServiceHelper() {
    }

    public static void sendSms(String phone, String text) {
        Host.outbox("sms", phone, text);
    }

    public static void sendMail(String email, String title, String text) {
        Host.outbox("mail", email, title + " " + text);
    }
}
