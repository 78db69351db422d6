package com.ixvevel.colombia.android.adapters;

import com.ixvevel.colombia.android.service.ColombiaAdManager;

/** Told when a GAM request has finished, so its owner stops tracking it. */
interface RemoveGAMRequestListener {
    void removeRequest(ColombiaAdManager colombiaAdManager, GAMRequest gamRequest);
}
