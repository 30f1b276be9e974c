// Stand-in for the Kingdee Cosmic platform: MQ publisher; messages are appended to the queue's in-memory list.
package kd.bos.mq;

import java.util.List;

public class MessagePublisher {

    private final String queue;
    private final List<String> messages;
    private boolean closed;

    MessagePublisher(String queue, List<String> messages) {
        this.queue = queue;
        this.messages = messages;
    }

    public void publish(String message) {
        if (closed) {
            throw new IllegalStateException("publisher of " + queue + " is closed");
        }
        messages.add(message);
    }

    public void close() {
        closed = true;
    }
}
