/*
 * Gives HappeningEventsCount a no-argument constructor, used by HomeData and HomeApiImpl's
 * fallback.
 */
package sg.gov.lanvanix.mytransport.home.model;

import sg.gov.lanvanix.mytransport.webservice.HappeningEventsCount;

public class HappeningEventsData extends HappeningEventsCount {
    public HappeningEventsData() {
        super("");
    }
}
