/*
 * Gives TickerMessage a no-argument constructor, for HomeData parsing and empty fallbacks.
 */
package sg.gov.lanvanix.mytransport.home.model;

import sg.gov.lanvanix.mytransport.webservice.TickerMessage;

public class TickerMessageItem extends TickerMessage {
    public TickerMessageItem() {
        super("");
    }
}
