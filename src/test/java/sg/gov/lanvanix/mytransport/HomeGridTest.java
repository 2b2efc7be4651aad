/*
 * Checks the module list that ModuleConfig builds for the home grid: thirty entries, the first
 * module's activity tag, the names and page index at slots 21 and 15, and a module id of -1 at
 * slot 22.
 */
package sg.gov.lanvanix.mytransport;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.gov.lanvanix.mytransport.bean.Module;
import sg.gov.lanvanix.mytransport.config.ModuleConfig;

@RunWith(AppTestRunner.class)
public class HomeGridTest {

    @Test
    public void gridHoldsTheModulesInOrderThenEmptySlots() {
        ArrayList<Module> modules = ModuleConfig.getInstance().buildLayoutTwoRows();
        assertEquals(30, modules.size());
        assertEquals("Taxi-Taxi@SG", modules.get(0).getActivityTag());
        assertEquals("About Us", modules.get(21).getModuleName());
        assertEquals(1, modules.get(15).getPageIndex());
        assertEquals(-1, modules.get(22).getModuleId());
    }
}
