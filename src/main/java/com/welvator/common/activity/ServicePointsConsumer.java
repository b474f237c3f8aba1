/*
 * An RxJava consumer that casts each emitted value to a raw List and passes it to the adapter's
 * setItems, which replaces the shown suggestions. An emission that is not a List throws
 * ClassCastException. Instances are built only through the static create factory.
 */
package com.welvator.common.activity;

import com.welvator.common.adapter.SuggestionsAdapter;

import java.util.List;

final class ServicePointsConsumer implements io.reactivex.functions.Consumer {
    private final SuggestionsAdapter presenter;

    private ServicePointsConsumer(SuggestionsAdapter suggestionsAdapter) {
        this.presenter = suggestionsAdapter;
    }

    static io.reactivex.functions.Consumer create(SuggestionsAdapter suggestionsAdapter) {
        return new ServicePointsConsumer(suggestionsAdapter);
    }

    @Override
    public void accept(Object obj) {
        presenter.setItems((List) obj);
    }
}
