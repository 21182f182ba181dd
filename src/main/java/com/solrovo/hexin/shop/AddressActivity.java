/*
 * Collects a delivery address in five text fields and returns it to the caller as the activity
 * result. The back arrow finishes without setting a result, so the caller receives the default
 * cancelled code.
 */
package com.solrovo.hexin.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovo.hexin.R;

/**
 * Delivery address form of OrderActivity. Returns result 5 with name, phone, shi (city), qu
 * (district) and xiangxi (street address) once all are filled in.
 */
public class AddressActivity extends Activity {

    private EditText etName, etPhone, etShi, etQu, etXiangxi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        etName = (EditText) findViewById(R.id.et_address_name);
        etPhone = (EditText) findViewById(R.id.et_address_phone);
        etShi = (EditText) findViewById(R.id.et_address_shi);
        etQu = (EditText) findViewById(R.id.et_address_qu);
        etXiangxi = (EditText) findViewById(R.id.et_address_xiangxi);
        findViewById(R.id.iv_back_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_ok_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is trimmed, so a field holding only spaces counts as empty.
                String name = text(etName), phone = text(etPhone), shi = text(etShi), qu = text(etQu), xiangxi = text(etXiangxi);
                if (name.isEmpty() || phone.isEmpty() || shi.isEmpty() || qu.isEmpty() || xiangxi.isEmpty()) {
                    // The form stays open so the missing fields can be filled in.
                    Toast.makeText(AddressActivity.this, "请把收货信息填写完整", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result code is 5, not RESULT_OK, and the five values travel under exactly
                // these extra keys.
                setResult(5, new Intent().putExtra("name", name).putExtra("phone", phone)
                        .putExtra("shi", shi).putExtra("qu", qu).putExtra("xiangxi", xiangxi));
                finish();
            }
        });
    }

    /**
     * Returns the field's text with leading and trailing whitespace removed.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }
}
