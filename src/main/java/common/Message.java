package common;

/** One message of the text chat: its text and the time it was sent. */
public class Message {
    /**
     * Both fields are null until set. The time is kept as display text and is never parsed.
     */
    private String text;
    private String time;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
