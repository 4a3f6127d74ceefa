package nornezo.app.android.data;

/** Reply of opening one message; assistant is JSON text with url, param and header. */
public class MailViewData extends ResponseData {
    private MailBean mail;

    public MailBean getMail() { return mail; }

    public static class MailBean {
        private String assistant;

        public String getAssistant() { return assistant; }
    }
}
