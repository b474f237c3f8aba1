/*
 * Declares the customer app's singleton component, built from CustomerModule, adding the customer
 * database and repository to the getters inherited from AppComponent.
 */
package com.welvator.customer.di;

import com.welvator.common.AppComponent;
import com.welvator.customer.db.CustomerDatabase;
import com.welvator.customer.profile.CustomerRepository;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = CustomerModule.class)
@Singleton
public interface CustomerComponent extends AppComponent {
    CustomerDatabase getCustomerDatabase();
    CustomerRepository getCustomerRepository();
}
