package sg.gov.lanvanix.mytransport.bean;

/**
 * One entry of Messages. No caller reads anything from an entry.
 */
public class Message {

	public Message() {
	}
}
