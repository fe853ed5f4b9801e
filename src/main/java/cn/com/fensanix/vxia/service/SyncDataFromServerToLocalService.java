/*
 * IntentService whose onHandleIntent body is empty, so each intent sent to it is taken on its
 * worker thread and dropped without any work.
 */
package cn.com.fensanix.vxia.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

public class SyncDataFromServerToLocalService extends IntentService {
    public SyncDataFromServerToLocalService() {
        super(SyncDataFromServerToLocalService.class.getName());
    }

    public SyncDataFromServerToLocalService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    }


}
