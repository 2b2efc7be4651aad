/*
 * Turns a fixed table of "label|target" entries into grid cells. Each builder walks rows, then
 * columns, gives each cell the next entry in table order with its 1-based position as id, and pads
 * the remaining cells with placeholders carrying id -1 and empty strings. The 22 entries fill 22
 * of the 30 cells in the two-row grid and 22 of the 27 cells in the three-row grid.
 */
package sg.gov.lanvanix.mytransport.config;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.bean.Module;

public class ModuleConfig 
{
    private static ModuleConfig instance;
    
    /**
     * Each entry must contain a "|", or reading the second part throws
     * ArrayIndexOutOfBoundsException. Table order sets both grid position and id.
     */
    private static final String[] moduleEntries =
    {
    	"Taxi-Taxi@SG|Taxi-Taxi@SG",				
    	"Bus Arrival Time|busArrivalBusstopssFragment",			
        "Bus Services|busServiceBusstopssFragment",		
        "Traffic Camera|trafficCameraFragment",
        "MRT/LRT|MrtFragment",
        "Find-My-Way|contingencyGuide",
        "ERP Rates & Gantries|erpGantriesFragment",
        "Journey Planner|JourneyPlannerLite",
        "Traffic News|trafficNewsFragment",
        "Snap & Send|SnapFragment",
        "MyConcierge|myconciergeFragment",
        "Traffic Smart|trafficSmartFragment",
        "COE|COEFragment",
        "Parking Guide|parkingGuideFragment",
        "Premium Buses|PremiumBusesFragment",
        "Shuttle Buses|ShuttleFragment",
        "Nite Buses|NiteBusFragment",
        "Taxi|TaxiFragment",
        "Cycling|CyclingFragment",
        "Useful Links|UsefulLinkFragment",
        "Tutorial|UserGuideFragment",
        "About Us|AboutUsFragment"
    };
    
    public static ModuleConfig getInstance()
    {
        if (instance == null)
        {
            instance = new ModuleConfig();
        }
        
        return instance;
    }

    /**
     * Entries past the 30th would not be placed.
     */
    public ArrayList<Module> buildLayoutTwoRows() 
    {
        ArrayList<Module> modules = new ArrayList<Module>();
        int entryPosition = 0;
        
        // Row-major order: index = row × 15 + column, so index 15, "Shuttle Buses", lands at row
        // 1, column 0 with id 16.
        for (int row = 0; row < 2; row++)
        {
            for (int column = 0; column < 15; column++, entryPosition++)
            {
                if (entryPosition < moduleEntries.length)
                {
                    // The pipe is escaped because split takes a regex, in which a bare | means
                    // alternation.
                    String[] moduleEntry = moduleEntries[entryPosition].trim().split("\\|");
                    Module tempModule = new Module(entryPosition + 1, row, column, moduleEntry[0], moduleEntry[1]);
                    modules.add(tempModule);
                }
                else
                {
                    // Indexes 22 to 29 become eight placeholders.
                    Module tempModule = new Module(-1, row, column, "", "");
                    modules.add(tempModule);
                }
            }
        }
        
        return modules;
    }
    
    public ArrayList<Module> buildLayoutThreeRows() 
    {
        ArrayList<Module> modules = new ArrayList<Module>();
        int entryPosition = 0;
        
        for (int row = 0; row < 3; row++)
        {
            // With nine columns, index 9, "Snap & Send", starts row 1 and index 18 starts row 2.
            // Indexes 22 to 26 become five placeholders.
            for (int column = 0; column < 9; column++, entryPosition++)
            {
                if (entryPosition < moduleEntries.length)
                {
                    String[] moduleEntry = moduleEntries[entryPosition].trim().split("\\|");
                    Module tempModule = new Module(entryPosition + 1, row, column, moduleEntry[0], moduleEntry[1]);
                    modules.add(tempModule);
                }
                else
                {
                    Module tempModule = new Module(-1, row, column, "", "");
                    modules.add(tempModule);
                }
            }
        }
        
        return modules;
    }
}
