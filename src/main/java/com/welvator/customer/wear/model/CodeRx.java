/*
 * Keeps the current code in a behavior subject seeded from preferences at construction, so new
 * subscribers receive the latest value at once; every value, the seed included, is also written
 * back to preferences on an I/O thread.
 */
package com.welvator.customer.wear.model;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

public final class CodeRx {

    private final BehaviorSubject<Code> codeSubj = BehaviorSubject.create();

    {
        codeSubj.onNext(Code.Companion.loadFromPreferences());
        // Persist every new code value
        codeSubj.observeOn(Schedulers.io()).subscribe(new Consumer<Code>() {
            @Override
            public void accept(final Code code) throws Exception {
                code.saveToPreferences();
            }
        });
    }

    public final Observable<Code> getCode() {
        return codeSubj;
    }

    public final void setCode(final Code code) {
        // Null is replaced by the shared empty code, which clears storage when saved.
        codeSubj.onNext(code == null ? Code.Companion.getEMPTY() : code);
    }

    public final Code getCodeValue() {
        return codeSubj.getValue();
    }
}
