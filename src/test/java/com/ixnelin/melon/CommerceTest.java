package com.ixnelin.melon;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvidor.http.AutoRenewalActivity;
import com.lorvidor.http.MainSwitch;
import com.lorvidor.http.Melon;
import com.lorvidor.http.Product;
import com.lorvidor.http.Promo;
import com.lorvidor.http.PurchaseProductActivity;
import com.lorvidor.http.PurchaseProductActivityV1;
import com.lorvidor.http.RegisChoice;
import com.lorvidor.http.RegisKupon;
import com.lorvidor.http.Splash;
import com.lorvidor.http.TopupKupon;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommerceTest extends AppTest {

	static String alert() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		return a == null ? null : String.valueOf(shadowOf(a).getMessage());
	}

	/** What the user is told, in an alert or a toast. */
	static boolean alertSays(String text) {
		return alert() != null && alert().contains(text) || toast() != null && toast().contains(text);
	}

	/** C1: the product list comes from the operator; buying the dearer one is refused for lack of credit (EA009). */
	@Test
	public void buyProductIsRefusedUnpaid() {
		logIn(false);
		PurchaseProductActivity p = open(PurchaseProductActivity.class);
		RadioGroup group = (RadioGroup) p.findViewById(com.ixnelin.melon.R.id.group_product);
		assertTrue(waitFor(() -> group.getChildCount() == 2));
		((RadioButton) group.getChildAt(1)).setChecked(true);
		p.findViewById(com.ixnelin.melon.R.id.regis).performClick();
		assertTrue(waitFor(() -> alertSays("Pilih paket yang lebih murah")));
		assertTrue(waitFor(() -> group.getChildCount() == 1));
	}

	/** C1: a user who already has a product is told so (EA002). */
	@Test
	public void buyWithActiveProductIsRefused() {
		logIn(true);
		PurchaseProductActivity p = open(PurchaseProductActivity.class);
		RadioGroup group = (RadioGroup) p.findViewById(com.ixnelin.melon.R.id.group_product);
		assertTrue(waitFor(() -> group.getChildCount() == 2));
		((RadioButton) group.getChildAt(0)).setChecked(true);
		p.findViewById(com.ixnelin.melon.R.id.regis).performClick();
		assertTrue(waitFor(() -> alertSays("You still have an active product")));
	}

	/** C2: the first purchase screen buys its fixed products, refused without credit. */
	@Test
	public void purchaseV1IsRefusedUnpaid() {
		logIn(false);
		PurchaseProductActivityV1 p = open(PurchaseProductActivityV1.class);
		p.findViewById(com.ixnelin.melon.R.id.regis).performClick();
		assertTrue(waitFor(() -> alertSays("Pulsa tidak cukup")));
	}

	/** C3: a too short coupon is refused on the spot; a well formed one gets the server's answer. */
	@Test
	public void topupChecksCouponThenAsksServer() {
		logIn(false);
		TopupKupon t = open(TopupKupon.class);
		EditText coupon = (EditText) t.findViewById(com.ixnelin.melon.R.id.txtKupon);
		coupon.setText("123");
		t.findViewById(com.ixnelin.melon.R.id.btnTopup).performClick();
		assertEquals("Invalid Coupon Code", String.valueOf(coupon.getError()));
		coupon.setText("12345678901234");
		t.findViewById(com.ixnelin.melon.R.id.btnTopup).performClick();
		assertTrue(waitFor(() -> alertSays("tidak berlaku")));
	}

	/** C4: RegisChoice leads to RegisKupon; an empty e-mail is refused, a full form gets the server's answer. */
	@Test
	public void registerWithCoupon() {
		PurchaseProductActivity host = open(PurchaseProductActivity.class);
		RegisChoice choice = new RegisChoice(host, host);
		choice.show();
		((RadioButton) choice.findViewById(com.ixnelin.melon.R.id.radio1)).setChecked(true);
		choice.findViewById(com.ixnelin.melon.R.id.btnRegis).performClick();
		Intent i = startedIntent(RegisKupon.class);
		RegisKupon r = open(RegisKupon.class, i);
		EditText email = (EditText) r.findViewById(com.ixnelin.melon.R.id.txtEmail);
		r.findViewById(com.ixnelin.melon.R.id.regis).performClick();
		assertTrue(email.getError() != null);
		email.setText("listener@example.com");
		((EditText) r.findViewById(com.ixnelin.melon.R.id.txtPasswd)).setText("secret12");
		((EditText) r.findViewById(com.ixnelin.melon.R.id.txtKodeKupon)).setText("12345678901234");
		r.findViewById(com.ixnelin.melon.R.id.regis).performClick();
		assertTrue(waitFor(() -> alertSays("tidak berlaku")));
	}

	/** C6: auto-renewal can't be switched without a product; with one the server keeps the choice for the next start. */
	@Test
	public void autoRenewalNeedsProduct() {
		logIn(false);
		AutoRenewalActivity a = open(AutoRenewalActivity.class);
		a.findViewById(com.ixnelin.melon.R.id.auto_renewal_btn).performClick();
		assertTrue(waitFor(() -> alertSays("belum memiliki paket")));
		logIn(true);
		AutoRenewalActivity b = open(AutoRenewalActivity.class);
		b.findViewById(com.ixnelin.melon.R.id.auto_renewal_btn).performClick();
		assertTrue(waitFor(() -> alertSays("Complete Successfully.")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "N".equals(Melon.getAutoRenewal())));
		// The next start reads the choice back from the server's login answer.
		Melon.setAutoRenewal("Y");
		open(Splash.class);
		assertTrue(waitForStart(MainSwitch.class));
		TextView status = (TextView) open(AutoRenewalActivity.class).findViewById(com.ixnelin.melon.R.id.txtDetailAutoRenewal);
		assertEquals("Saat ini status auto renewal anda tidak aktif.", status.getText().toString());
	}

	/** C7: the partner and events pages open in the browser. */
	@Test
	public void partnerAndEventsOpenBrowser() {
		open(Product.class);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
		open(Promo.class);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
	}
}
