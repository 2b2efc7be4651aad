/*
 * Gives an ArrayList of Message objects its own type name, adding no behaviour.
 */
package sg.gov.lanvanix.mytransport.bean;

import java.util.ArrayList;

public class Messages extends ArrayList<Message> {
}
