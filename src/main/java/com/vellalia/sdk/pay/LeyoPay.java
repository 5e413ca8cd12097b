/*
 * Runs one purchase as a chain of asynchronous steps: fetch the pay way from the game server, show
 * the payment dialog, create an order, request unified order data, then launch Alipay or WeChat
 * Pay and pass the result to the caller's LeyoPayCallback. Each server or dialog reply is posted
 * as a Message to a main-looper Handler, which starts the next step on the UI thread. The steps
 * share the activity, parameters, callback, order id and loading dialog that pay() stores on the
 * singleton, so a new pay() call replaces them.
 */
package com.vellalia.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.LoadingDialogUtil;
import com.vellalia.sdk.pay.alipay.LeyoALipayUtil;
import com.vellalia.sdk.pay.api.LeyoGameServerPurchase;
import com.vellalia.sdk.pay.callback.CreateOrderCallback;
import com.vellalia.sdk.pay.callback.GetPayWayCallback;
import com.vellalia.sdk.pay.callback.LeyoConsumeCallback;
import com.vellalia.sdk.pay.callback.LeyoHistoryOrderCallback;
import com.vellalia.sdk.pay.callback.LeyoPayCallback;
import com.vellalia.sdk.pay.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.pay.callback.PayDialogCallback;
import com.vellalia.sdk.pay.callback.UnifiedOrderCallback;
import com.vellalia.sdk.pay.dialog.PayDialog;
import com.vellalia.sdk.pay.wchat.LeyoWChatPayUtil;

public class LeyoPay {
	public static LeyoPay instance;
	private Activity mActivity;

	private CreateOrderCallback mCreateOrderCallback;

	private LeyoPayParam mPayParam;
	private LeyoPayCallback mLeyoPayCallback;

	private String mOrderId;

	public static Dialog mLoadingDialog;

	/**
	 * Message codes for mHandler, each naming the step that handleMessage runs next.
	 */
	private final int SHOW_PAY_DIALOG = 0;
	private final int CREATE_ORDER = 1;
	private final int UNIFIED_ORDER = 2;
	private final int ALIPAY = 3;
	private final int WCHAT = 4;
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_PAY_DIALOG:
					// getPayWay autoboxed the pay way into msg.obj, so it unboxes back to int
					// here.
					int payWay = (int) msg.obj;
					showPayDialog(payWay);
					break;
				case CREATE_ORDER:
					int type = (int) msg.obj;
					createOrder(type);
					break;
				case UNIFIED_ORDER:
					// The order id is kept in a field because toAliPay and toWchatPay read it
					// later to build the payment request.
					mOrderId = String.valueOf(msg.obj);
					unifiedOrder(mOrderId);
					break;
				case ALIPAY:
					toAliPay(String.valueOf(msg.obj));
					break;
				case WCHAT:
					toWchatPay(String.valueOf(msg.obj));
					break;
			}
		}
	};

	public LeyoPay() {

	}

	/**
	 * Creates the shared instance when none exists and otherwise returns the existing one. All
	 * purchase state lives on that instance.
	 */
	public static LeyoPay getInstance() {
		if (instance == null) {
			synchronized (LeyoPay.class) {
				instance = new LeyoPay();
			}
		}
		return instance;
	}

	public void setCreateOrderCallback(CreateOrderCallback callback) {
		mCreateOrderCallback = callback;
	}

	/**
	 * With no callback it only logs and returns, because there is nowhere to report. A null
	 * activity or param is reported as payFailed with code -101 before any state is stored.
	 */
	public void pay(Activity activity, LeyoPayParam payParam, LeyoPayCallback callback) {
		if (callback == null) {
			LeyoLogUtil.logE("LeyoPayCallback is null");
			return;
		}
		if (activity == null) {
			LeyoLogUtil.logE("activity is null");
			callback.payFailed("-101", "activity is null");
			return;
		}
		if (payParam == null) {
			LeyoLogUtil.logE("payParam is null");
			callback.payFailed("-101", "param is null");
			return;
		}
		mActivity = activity;
		mPayParam = payParam;
		mLeyoPayCallback = callback;

		// A new loading dialog is created for each purchase. It is shown while waiting on the
		// server and closed at the dialog step, on any failure and on the final payment result.
		mLoadingDialog = LoadingDialogUtil.createLoadingDialog(mActivity);

		//1、获取支付方式
		//2、显示支付Dialog
		//3、获取订单号
		//4、拉起支付
		//5、拉起微信支付
		//6、支付结果
		getPayWay();
	}

	private void getPayWay() {
		LoadingDialogUtil.showDialog(mLoadingDialog);

		GetPayWayCallback callback = new GetPayWayCallback() {
			@Override
			public void onResult(int payWay) {
				Message msg = new Message();
				msg.what = SHOW_PAY_DIALOG;
				msg.obj = payWay;
				mHandler.sendMessage(msg);
			}
		};
		// The reply arrives through the callback and is posted to the Handler instead of calling
		// showPayDialog directly.
		LeyoGameServerPurchase.getPayWay(mActivity, callback);
	}

	private void showPayDialog(int payWay) {
		// Closes the loading dialog shown in getPayWay before the selection dialog opens.
		LoadingDialogUtil.closeDialog(mLoadingDialog);

		PayDialogCallback callback = new PayDialogCallback() {
			// Provider type 0 ends the flow with payCancel. Any other value is the chosen provider
			// and is posted as CREATE_ORDER.
			@Override
			public void onPayOperation(int providerType) {
				// 获取支付选择
				if (providerType == 0) {
					if (mLeyoPayCallback != null) {
						mLeyoPayCallback.payCancel();
					}
				} else {
					// 获取订单ID
					Message msg = new Message();
					msg.what = CREATE_ORDER;
					msg.obj = providerType;
					mHandler.sendMessage(msg);
				}
			}
		};
		PayDialog.showView(mActivity, mPayParam.mProductName, mPayParam.mProdcutPrice, payWay, callback);
	}

	private void createOrder(int type) {
		// The loading dialog stays open from here through the unified-order request until the
		// payment SDK reports a result or a step fails.
		LoadingDialogUtil.showDialog(mLoadingDialog);

		CreateOrderCallback callback = new CreateOrderCallback() {
			@Override
			public void onSucceed(String order_id) {
				// The optional listener set through setCreateOrderCallback learns the new order id
				// before the flow moves on to the unified order.
				if (mCreateOrderCallback != null) {
					mCreateOrderCallback.onSucceed(order_id);
				}

				Message msg = new Message();
				msg.what = UNIFIED_ORDER;
				msg.obj = order_id;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailed(String code, String message) {
				LoadingDialogUtil.closeDialog(mLoadingDialog);

				if (mCreateOrderCallback != null) {
					// This listener gets the server's code with a fixed message, while the pay
					// callback below gets the server's own message.
					mCreateOrderCallback.onFailed(code, "order_id is null");
				}

				if (mLeyoPayCallback != null) {
					mLeyoPayCallback.payFailed(code, message);
				}
			}
		};
		LeyoGameServerPurchase.createOrder(mActivity, type, mPayParam, callback);
	}

	private void unifiedOrder(String order_id) {
		UnifiedOrderCallback callback = new UnifiedOrderCallback() {
			@Override
			public void onSucceed(int payType, String data) {
				// The server reply names the payment channel and carries its request data. The
				// data string is passed unchanged to the matching launcher.
				Message msg = new Message();
				msg.obj = data;
				// 7: WeChat pay, 2: Alipay
				if (payType == 7) {
					msg.what = WCHAT;
				} else if (payType == 2) {
					msg.what = ALIPAY;
				}
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailed(String code, String message) {
				LoadingDialogUtil.closeDialog(mLoadingDialog);

				if (mLeyoPayCallback != null) {
					mLeyoPayCallback.payFailed(code, message);
				}
			}
		};
		LeyoGameServerPurchase.unifiedOrder(mActivity, order_id, callback);
	}

	public void queryOrder(LeyoQueryOrderCallback callback) {
		// Uses the activity stored by the most recent pay() call. Before any pay() call it passes
		// null.
		LeyoGameServerPurchase.queryOrder(mActivity, callback);
	}

	public void consume(String orderId, LeyoConsumeCallback callback) {
		// Like queryOrder, this relies on the activity stored by pay().
		LeyoGameServerPurchase.consume(mActivity, orderId, callback);
	}

	public void queryHistoryOrder(LeyoHistoryOrderCallback callback) {
		LeyoGameServerPurchase.queryHistoryOrder(mActivity, callback);
	}

	private void toAliPay(String payData) {
		// The order id comes from mOrderId, set in handleMessage, and the product id comes from
		// the current pay parameters.
		LeyoALipayUtil aliPayUtil = new LeyoALipayUtil.ALiPayBuilder()
				.setPayData(payData)
				.setProductId(mPayParam.mProductId)
				.setOrderId(mOrderId)
				.build();

		aliPayUtil.toALiPay(mActivity, new LeyoPayCallback() {
			@Override
			public void paySucceed(String productId, String orderId) {
				// Each outcome closes the loading dialog opened in createOrder before forwarding
				// the result to the caller.
				LoadingDialogUtil.closeDialog(mLoadingDialog);

				if (mLeyoPayCallback != null) {
					mLeyoPayCallback.paySucceed(productId, orderId);
				}
			}

			@Override
			public void payFailed(String errorCode, String errorMsg) {
				LoadingDialogUtil.closeDialog(mLoadingDialog);

				if (mLeyoPayCallback != null) {
					mLeyoPayCallback.payFailed(errorCode, errorMsg);
				}

				// 支付失败
			}

			@Override
			public void payCancel() {
				LoadingDialogUtil.closeDialog(mLoadingDialog);

				if (mLeyoPayCallback != null) {
					mLeyoPayCallback.payCancel();
				}

				// 支付取消
			}
		});
	}

	private void toWchatPay(String payData) {
		// Mirrors toAliPay: it builds the WeChat request from the same fields and forwards each
		// outcome in the same way.
		LeyoWChatPayUtil wChatPayUtil = new LeyoWChatPayUtil.WChatPayBuilder()
				.setPayData(payData)
				.setProductId(mPayParam.mProductId)
				.setOrderId(mOrderId)
				.build();
		wChatPayUtil.toWchatPay(mActivity, new LeyoPayCallback() {
			@Override
			public void paySucceed(String productId, String orderId) {
				LoadingDialogUtil.closeDialog(mLoadingDialog);

				if (mLeyoPayCallback != null) {
					mLeyoPayCallback.paySucceed(productId, orderId);
				}
			}

			@Override
			public void payFailed(String errorCode, String errorMsg) {
				LoadingDialogUtil.closeDialog(mLoadingDialog);

				if (mLeyoPayCallback != null) {
					mLeyoPayCallback.payFailed(errorCode, errorMsg);
				}

				// 支付失败
			}

			@Override
			public void payCancel() {
				LoadingDialogUtil.closeDialog(mLoadingDialog);

				if (mLeyoPayCallback != null) {
					mLeyoPayCallback.payCancel();
				}

				// 支付取消
			}
		});
	}

	/**
	 * Reads the pay type held statically by PayDialog, not a field of this class.
	 */
	public int getPayType() {
		return PayDialog.payType;
	}
}
