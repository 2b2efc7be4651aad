/*
 * Gives TextLib a no-argument constructor, for HomeData parsing and empty fallbacks.
 */
package sg.gov.lanvanix.mytransport.home.model;

import sg.gov.lanvanix.mytransport.webservice.TextLib;

public class TextLibItem extends TextLib {
    public TextLibItem() {
        super("");
    }
}
