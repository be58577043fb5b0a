/*
 * Callback for taps on timeline rows, receiving the tapped entry.
 */
package com.pridalor.nm.view.campaign.listener;

import com.pridalor.nm.model.campaign.CampaignTimeLine;

public interface CampaignsTimeLineListener {
    
    void onItemTimeLineSelected(CampaignTimeLine campaign);

}
