package im.apay.external_call_lib_support_java;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APayUtils {

    public static final int PAY_REQUESTCODE = 0x101; //"支付请求"请求码
    public static final int PAY_SUCCESS = 100000;//支付成功
    public static final int PAY_FAIL = 100001;//支付失败

    static private volatile APayUtils singleInstance = null;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, the inner
     * test stops two threads from both constructing one, and volatile on the field makes the
     * finished object visible to other threads.
     */
    public static APayUtils getInstance() {
        if (singleInstance == null) {
            synchronized (APayUtils.class) {
                if (singleInstance == null) {
                    singleInstance = new APayUtils();
                }
            }
        }
        return singleInstance;
    }

    /**
     * Apay支付方法
     *
     * @param mActivity       当前调用的 【Activity】
     * @param type            支付方式，目前支持 APay PC+支付（pay）、APay 商户服务平台支付（coinpay）、OTC 商户服务平台支付（otcpay）
     * @param coinName        下单的币名称 例如：BTC  ETH  ERC20 TRC20
     * @param orderAmount     下单额度
     * @param appId           商家的 appId
     * @param merchantOrderCode 商户端订单号
     * @param sign            Sign
     */
    public void goAPayment(Activity mActivity, String type, String coinName, String orderAmount, String appId, String merchantOrderCode,String sign) {

        // A null type throws NullPointerException from the string switch; any other unlisted
        // value, such as "card", falls to default.
        switch (type) {
            case "pay":
            case "coinpay":
            case "otcpay":

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("apay://start.apay");
                stringBuilder.append("/");
                stringBuilder.append(type);
                Intent mIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(stringBuilder.toString()));

                //这里去询问一下系统，是否有安装了符合你设置的Intent-Filter
                PackageManager packageManager = mActivity.getPackageManager();
                // Querying before launching means an absent handler for the apay scheme ends in a
                // Toast instead of an ActivityNotFoundException from startActivityForResult.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(mIntent, 0);
                boolean isExist = activities.size() > 0;//判断是否安装了apay，有的话isExist=true,否则为false

                if (isExist) {
                    double myOrderAmount = 0;
                    try {
                        // A null or unparsable amount such as "12,5" lands in the catch, which
                        // shows the Toast and returns without launching.
                        myOrderAmount = Double.parseDouble(orderAmount);
                    } catch (Exception e) {
                        Toast.makeText(mActivity, "请检查输入的金额是否正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Turns each + into its percent-encoded form, so "ab+c" is sent as "ab%2Bc"; a
                    // null appId throws here. The other fields go in unchanged, and orderAmount
                    // keeps the caller's raw text, not the parsed value.
                    appId = appId.replace("+","%2B");
                    Bundle bundle = new Bundle();
                    bundle.putString("coinName",coinName);
                    bundle.putString("orderAmount",orderAmount);
                    bundle.putString("merchantId", appId);
                    bundle.putString("merchantOrderCode", merchantOrderCode);
                    bundle.putString("merchantSign",sign);

                    mIntent.putExtra("mBundle",bundle);
                    // Checks the double written in plain digits, not the raw input:
                    // Double.parseDouble accepts "1e3" or " 5 ", written "1000.000000" or
                    // "5.000000", which match, as do very large or tiny amounts; "NaN" and
                    // "Infinity" do not.
                    boolean isNum = isNumeric(String.format(Locale.ROOT, "%f", myOrderAmount));
                    // Zero and negative amounts, e.g. "0" or "-3", fail here and show the same
                    // amount Toast.
                    if(isNum && myOrderAmount > 0){

                        // The outcome arrives in mActivity's onActivityResult with request code
                        // PAY_REQUESTCODE, 257.
                        mActivity.startActivityForResult(mIntent, PAY_REQUESTCODE);
                    } else{
                        Toast.makeText(mActivity, "请检查输入的金额是否正确", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(mActivity, "未检测到 APAY 客户端，请安装 APAY 客户端后再进行尝试", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                Toast.makeText(mActivity, "未找到相关支付方式", Toast.LENGTH_SHORT).show();
                break;
        }


    }

    // 验证是否为 数字（包括整数、小数、正数、负数）
    private boolean isNumeric(String str) {
        // Compiled on every call; the %f output it receives, e.g. "5.000000", matches as digits,
        // one separator character, then digits.
        Pattern pattern = Pattern.compile("-?[0-9]+.?[0-9]+");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

}
