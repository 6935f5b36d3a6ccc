/*
 * Shows a post's title and its publishing fee from the launching intent. Pressing the button pays
 * that fee through Billing, and the screen closes only when the payment succeeds.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.model.Order;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.stub.billing.Billing;

/**
 * 支付发布费用
 */
public class OnLinePayActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinepay);
        // The launching intent must carry mOrder, whose title is shown next. It should also carry
        // pid and fee, and fee falls back to 0 when missing.
        Order order = (Order) getIntent().getSerializableExtra("mOrder");
        final String pid = getIntent().getStringExtra("pid");
        final int fee = getIntent().getIntExtra("fee", 0);
        ((TextView) findViewById(R.id.title)).setText(order.title);
        // fee is in fen
        ((TextView) findViewById(R.id.jiage)).setText("发布费用：" + String.format("%.2f", fee / 100.0) + "元");
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pid and fee go to Billing unchanged, so a fee of 1250 is shown as 12.50 元 and
                // paid as 1250.
                Billing.pay(OnLinePayActivity.this, pid, fee, new Billing.PayCallback() {
                    @Override
                    public void onPayResult(boolean paid, String message) {
                        // Billing's message is shown for both outcomes.
                        Toast.makeText(OnLinePayActivity.this, message, Toast.LENGTH_SHORT).show();
                        // unpaid: the post stays unpaid and the screen stays open
                        if (paid) finish();
                    }
                });
            }
        });
    }
}
