/*
 * Builds a frame with a CenterPanelLayout as content, wrapped by a SlidingMenu that slides a
 * LeftPanelLayout in from the left, and registers the activity with the application object; toggle
 * opens or closes that menu.
 */
package com.jalnerio.dginfinite;

import android.os.Bundle;
import android.view.View;

import com.jalnerio.dginfinite.Views.CenterPanelLayout;
import com.jalnerio.dginfinite.Views.LeftPanelLayout;
import com.jalnerio.dginfinite.activity.BaseActivity;
import com.lidroid.xutils.util.LogUtils;
import com.selladex.views.slidemenu.SlidingMenu;

public class TogglePanelActivity extends BaseActivity {

    private LeftPanelLayout leftPanel;
    private CenterPanelLayout centerpanelLayout;
    private SlidingMenu menu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication app = (MyApplication) getApplication();
        app.setFrameActivity(this);
        leftPanel = new LeftPanelLayout(this);
        centerpanelLayout = new CenterPanelLayout(this);
        // The center panel becomes the content before attachToActivity, which in SLIDING_CONTENT
        // mode takes the content view as the part that slides.
        setContentView(centerpanelLayout);

        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        menu.setMenu(leftPanel);
        menu.setSlidingEnabled(true);
    }


    /**
     * Each call replaces the center panel's click listener with one that only logs, then opens the
     * menu if closed or closes it if open.
     */
    public void toggle() {
    	
    	centerpanelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.d("center click");
			}
		});
        menu.toggle();
    }

	/**
	 * Title bar taps do nothing in this activity.
	 */
	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}


}
