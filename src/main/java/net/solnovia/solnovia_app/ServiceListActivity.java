package net.solnovia.solnovia_app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

/**
 * A list activity that binds to the download service, showing a progress
 * dialog until the service is connected, and hands the service to subclasses.
 */
public abstract class ServiceListActivity
extends ListActivity
implements ServiceConnection
{
    private ProgressDialog progressDialog = null;
    protected SolnoViaApp app = null;
    
    /**
     * Called once the service connection is made, after the progress dialog is dismissed.
     */
    public abstract void onServiceBound(SolnoViaDownloadService service);

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        //set the layout
        setContentView(R.layout.listview);
        
        app = SolnoViaApp.getInstance();

        //setup the progress monitor
        progressDialog = DialogHelper.createProgressDialog(
            this, 
            getString(R.string.please_wait), 
            getString(R.string.start_background_service)
        );
        progressDialog.show();
        
        //bind to the service
        bindService(
            new Intent(
                this, 
                SolnoViaDownloadService.class
            ), 
            this, 
            BIND_AUTO_CREATE
        );
    }    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        //unbind the service
        this.unbindService(this);
        
        //kill the progress dialog
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        
    }
    
    public void onServiceConnected(
        ComponentName componentName, 
        IBinder binder) 
    {
        progressDialog.dismiss();
        
        // The service must return a DownloadBinder from onBind; any other binder makes this cast
        // throw.
        DownloadBinder downloadBinder = (DownloadBinder) binder;
        SolnoViaDownloadService service = downloadBinder.service;
        
        onServiceBound(service);
    }

    public void onServiceDisconnected(ComponentName componentName) {
    }      
}
