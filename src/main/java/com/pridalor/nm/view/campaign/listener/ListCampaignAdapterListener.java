/*
 * Callbacks for the add, delete and detail actions of a campaign list row.
 */
package com.pridalor.nm.view.campaign.listener;

import com.pridalor.nm.model.campaign.CampaignItem;

public interface ListCampaignAdapterListener {

    void onCampaignSelectedAdd(CampaignItem item);
    void onCampaignSelectedDelete(CampaignItem item);
    void onCampaignSelectedDetail(CampaignItem item, boolean isForAdd);
}
