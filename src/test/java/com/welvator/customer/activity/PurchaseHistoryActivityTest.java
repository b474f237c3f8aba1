package com.welvator.customer.activity;

import android.Manifest;
import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.welvator.customer.AppRun;
import com.welvator.customer.R;
import com.welvator.customer.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in customer opens the purchase history from the drawer and sees the purchases
 * the server holds for them (data.json: 79001112233 has purchases at the flower shop, the coffee
 * house, the car wash, the bakery and the tea shop).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryActivityTest {

    @Test
    public void drawerOpensTheCustomersPurchases() {
        SignedIn.as(SignedIn.ANNA);

        // location granted earlier, so the main screen asks for no permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = AppRun.follow(AppRun.launch());
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        AppRun.settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_purchases_history, 0);
        Activity history = AppRun.follow(main);
        assertTrue(String.valueOf(history), history instanceof PurchaseHistoryActivity);
        AppRun.settle();

        List<String> texts = AppRun.texts(history.getWindow().getDecorView());
        // all 15 of her purchases in data.json, the newest (coffee house, tea shop) on top
        assertEquals(15, ((RecyclerView) history.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(texts.toString(), 1, texts.indexOf("Кофейня «Зерно»"));
        assertTrue(texts.toString(), texts.contains("Чайная «Самовар»"));
    }
}
