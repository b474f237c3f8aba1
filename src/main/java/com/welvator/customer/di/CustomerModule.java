/*
 * Supplies the customer variant's bindings for CustomerComponent. Some are fixed values: the user
 * type, the API service class, the start activity, the package name, the version name and code,
 * the debug flag and the tracker resource id. Others are new objects: the error handler, API
 * client, session, Gson, agreement checker, logger, repository and Room database.
 * DaggerCustomerComponent wraps every method here in a DoubleCheck provider, so each runs at most
 * once per component. Methods that take a Context get it from the component's
 * ProvideContextFactory, which is built over this same module.
 */
package com.welvator.customer.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.welvator.common.api.AppApi;
import com.welvator.common.api.ApiErrorHandler;
import com.welvator.common.api.DefaultErrorHandler;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.di.AppModule;
import com.welvator.common.logging.Logger;
import com.welvator.common.logging.android.AndroidLogger;
import com.welvator.common.model.api.User;
import com.welvator.common.utils.AgreementManager;
import com.welvator.common.utils.gson.GsonHolder;
import com.welvator.customer.R;
import com.welvator.customer.activity.StartActivity;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.api.CustomerApiClient;
import com.welvator.customer.db.CustomerDatabase;
import com.welvator.customer.dialog.UserAgreementChecker;
import com.welvator.customer.profile.CustomerRepository;
import com.welvator.customer.session.CustomerSessionManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class CustomerModule extends AppModule {

    /**
     * The Application goes straight to AppModule; the factories then hand this module instance to
     * each provide method below.
     */
    public CustomerModule(Application app) {
        super(app);
    }

    @Provides
    @Singleton
    User.Type provideUserType() {
        return User.Type.CUSTOMER;
    }

    @Provides
    @Singleton
    Class<?> provideServiceClass() {
        return CustomerApi.class;
    }

    @Provides
    @Singleton
    ApiErrorHandler provideApiErrorHandler() {
        return new DefaultErrorHandler();
    }

    @Provides
    @Singleton
    AppApi provideAppApi() {
        return new CustomerApiClient();
    }

    /**
     * This session is also handed to ProvideAuthInterceptorFactory, so the AuthInterceptor and
     * getAuthSession share one instance.
     */
    @Provides
    @Singleton
    AuthSession provideAuthSession(Context context) {
        return new CustomerSessionManager(context);
    }

    /**
     * Builds the Gson from the shared GsonHolder builder.
     */
    @Provides
    @Singleton
    Gson provideGson() {
        // create() returns a new Gson on every call; only the component's caching keeps a single
        // instance in use.
        return GsonHolder.GSON_BUILDER.create();
    }

    @Provides
    @Singleton
    AgreementManager provideAgreementManager() {
        return new UserAgreementChecker();
    }

    @Provides
    @Singleton
    public Class<? extends Activity> provideStartActivity() {
        return StartActivity.class;
    }

    @Provides
    @Singleton
    Logger provideLogger() {
        return new AndroidLogger(5);
    }

    @Provides
    @Singleton
    CustomerRepository provideCustomerRepository() {
        return new CustomerRepository();
    }

    @Provides
    @Singleton
    CustomerDatabase provideCustomerDatabase(Context context) {
        // Builds the Room database stored under the name customer_db. When the stored schema has
        // no migration path to the current version, fallbackToDestructiveMigration makes Room drop
        // and recreate the tables, losing local customer data instead of throwing when the
        // database is opened.
        return (CustomerDatabase) android.arch.persistence.room.Room.databaseBuilder(context, CustomerDatabase.class, "customer_db")
                .fallbackToDestructiveMigration()
                .build();
    }

    @Provides
    @Singleton
    String providePackageName() {
        return "com.welvator.customer";
    }

    @Provides
    @Singleton
    String provideVersionName() {
        return "2.5.3.2";
    }

    @Provides
    @Singleton
    int provideVersionCode() {
        return 493;
    }

    @Provides
    @Singleton
    boolean provideDebugFlag() {
        return false;
    }

    @Provides
    @Singleton
    int provideTrackerConfig() {
        // Returns the id of the global_tracker XML resource; the component feeds it to
        // ProvideTrackerFactory when building the analytics Tracker.
        return R.xml.global_tracker;
    }
}
