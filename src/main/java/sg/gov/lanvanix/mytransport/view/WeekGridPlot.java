/*
 * Draws a dataset by calling the renderer once per row and column on every pass, in one of four
 * loop orders chosen by the inherited f_4 and g_4. In the order where both equal k.a, each call is
 * preceded by a colour choice: blue, or red for the highlighted row unless the device clock says
 * Sunday. The other three orders call the renderer without choosing a colour.
 */
package sg.gov.lanvanix.mytransport.view;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Calendar;

import org.afree.a.b.g;
import org.afree.a.b.u;
import org.afree.a.g.m;
import org.afree.b.b.f;
import org.afree.d.k;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

import sg.gov.lanvanix.mytransport.webservice.ErpRate;

public class WeekGridPlot extends org.afree.a.g.c{
	/**
	 * Set from ChartFactory's current-range index; -1 matches no row, since rowNum starts at 0.
	 */
	int highlightIndex;

	/**
	 * Leaves highlightIndex at the int default 0, so row 0 counts as highlighted.
	 */
	public WeekGridPlot() {
		super();
	}
	
	public WeekGridPlot(org.afree.b.a.a_2 dataset, g xAxis, u yAxis, org.afree.a.h.a.c renderer, ErpRate[] erpRateList, boolean useCurrentTime, int highlightIndex) {
		super(dataset, xAxis, yAxis, renderer);
		this.highlightIndex = highlightIndex;
	}

	@Override
	public boolean a(Canvas c2d, 
            RectShape dataArea,
            int index,
            m info,
            org.afree.a.g.a_2 plotState) {

        // nothing can be drawn without data or a renderer
		org.afree.b.a.a_2 dataset = g(index);
		org.afree.a.h.a.d renderer = j(index);
		g xAxis = h(index);
		u yAxis = i(index);
        
        boolean foundData =  !f.a(dataset);
        if (foundData == false || renderer == null) {
            return false;
        }

        org.afree.a.h.a.e state = renderer.a(
                c2d, dataArea, this, index, info);
        state.a(plotState);

        
        // Find out max rows/columns for what we have to show

        int rows = dataset.b();
        int totRows = rows;
        int cols = dataset.a();

        // draw the data...
        int passCount = renderer.f();
        
        // Read from the device clock once per draw, independent of the server time ChartFactory
        // may use.
        int curDayNum = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        
        for (int pass = 0; pass < passCount; pass++) {
        	
        	if (f_4 == k.a) {
	            for (int rowNum = 0; rowNum < totRows; rowNum++) {
	            		
	            		if (g_4 == k.a) {
	            			for (int colNum = 0; colNum < cols; colNum++) {
	            				// the highlighted row is drawn in red, except on Sundays
		            			SolidColor col = new org.afree.graphics.SolidColor(Color.BLUE);
		            			if (highlightIndex == rowNum && curDayNum != Calendar.SUNDAY){
		            				col = new org.afree.graphics.SolidColor(Color.RED);
		            			}
		            			renderer.a(0, col);
		                		// colNum goes in the renderer's series position and rowNum in its
		                		// item position, so the highlight follows the item index.
		                		renderer.a(
		                                c2d, state, dataArea, this, xAxis, yAxis,
		                                dataset, colNum, rowNum, pass);
	                		}
	            		}
	            		else {
	            			for (int colNum = cols - 1; colNum >= 0; colNum--) {
								renderer.a(
										c2d, state, dataArea, this, xAxis, yAxis,
										dataset, colNum, rowNum, pass);
	            			}
	            		}
	            		
	                }
	        }
	        else {
	            for (int rowNum = totRows - 1; rowNum >= 0; rowNum--) {
	            	
	            	if (g_4 == k.a) {
            			for (int colNum = 0; colNum < cols; colNum++) {
                    		renderer.a(
                                    c2d, state, dataArea, this, xAxis, yAxis,
                                    dataset, colNum, rowNum, pass);
                		}
            		}
            		else {
            			for (int colNum = cols - 1; colNum >= 0; colNum--) {
            				renderer.a(
                                    c2d, state, dataArea, this, xAxis, yAxis,
                                    dataset, colNum, rowNum, pass);
            			}
            		}
                    
                }
	        }
        }
        return true;
    }
	
}
