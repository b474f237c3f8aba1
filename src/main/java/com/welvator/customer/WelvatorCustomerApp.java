/*
 * Application class for the customer app. It builds the dependency component through
 * CustomerModule and, at startup, registers a creator for background jobs and schedules the
 * error-sending job. customerComponent casts the application-wide component to CustomerComponent,
 * which holds only for the component built by createComponent.
 */
package com.welvator.customer;

import com.evernote.android.job.JobManager;
import com.welvator.common.BaseApp;
import com.welvator.common.di.AppComponent;
import com.welvator.common.job.SendErrorsJob;
import com.welvator.customer.cache.vendors.VendorSyncJob;
import com.welvator.customer.di.CustomerComponent;
import com.welvator.customer.di.CustomerModule;
import com.welvator.customer.di.DaggerCustomerComponent;

public class WelvatorCustomerApp extends BaseApp {
	@Override
	public AppComponent createComponent() {
		return DaggerCustomerComponent.builder().module(new CustomerModule(this)).build();
	}

	public static CustomerComponent customerComponent() {
		return (CustomerComponent) getComponent();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Register the job creator
		JobManager.instance().addJobCreator(tag -> {
			// Tags not listed here return null, so this creator provides no job for them.
			switch(tag) {
				case "sync_my_vendors": return new VendorSyncJob();
				// Uploads the stored error logs (ErrorLog.Builder.send) to the server.
				case "send_errors": return new SendErrorsJob();
				default: return null;
			}
		});
		// Scheduling happens after the creator is registered, so the job's tag can be resolved
		// when the job runs.
		SendErrorsJob.scheduleSendErrors();
	}
}
