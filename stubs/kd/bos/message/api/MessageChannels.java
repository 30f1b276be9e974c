// Stand-in for the Kingdee Cosmic platform: message-centre delivery channels.
package kd.bos.message.api;

public enum MessageChannels {
    EMAIL("email"),
    MC("mc");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
