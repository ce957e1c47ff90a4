/*
 * Base class for one-shot background operations whose results are reported on the thread that
 * created the object. Callers chain the setters, then call start. start optionally shows a
 * progress dialog and runs doAction on a new thread. Success or failure is posted as a message to
 * a Handler bound to the creating thread's Looper, and that Handler calls the listener. The data
 * Bundle is passed to doAction and returned in onSuccess, so a subclass can store its results in
 * it.
 */
package com.solronix.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;

public abstract class Command {
	
	private String TAG = getClass().getSimpleName();

    public interface CommandListener {
    	void onSuccess(Command command, Bundle result);

        void onFail(Command command, int errCode, String msg);
    }

    private Context context;
    private CommandListener listener;
    /**
     * Shared between the worker thread, which doAction may fill, and onSuccess, which returns the
     * same Bundle.
     */
    private Bundle data;
    private boolean show;
    private ProgressDialog dlg;
    private String message;
    /**
     * Needed because inside the anonymous Handler, this refers to the Handler, and the listener
     * must receive the Command.
     */
    private Command instance = this;
    private boolean bUseCustomToastMsg = false;
    
    /**
     * Message codes that tell the handler which listener callback to invoke and how to unpack msg.
     */
    private final int WHAT_SUCCESS = 1;
    private final int WHAT_FAIL = 2;
    private final int WHAT_FINE_ERROR = 3;

    /**
     * Runs on a background thread, so it must not touch views; throw NetworkException or
     * JSONException to report failure through onFail.
     */
    public abstract void doAction(Bundle data) throws NetworkException, JSONException;

    public Command(Context context) {
        this.context = context;
    }

    public Command setOnCommandListener(CommandListener listener) {
        this.listener = listener;
        return this;
    }

    public Command setData(Bundle data) {
        this.data = data;
        return this;
    }
    
    public Bundle getData() {
        return this.data;
    }

    /**
     * Only takes effect if called before start; an empty message is replaced by a default text
     * when the dialog is shown.
     */
    public Command showWaitDialog(boolean show, String message) {
        this.show = show;
        this.message = message;
        return this;
    }
    
    public void setUseCustomToastMsg(boolean value) {
    	bUseCustomToastMsg = value;
    }

    /**
     * The dialog needs a non-null context; if showing it throws, the error is printed and the
     * action still runs.
     */
    public Command start() {
        if (show) {
            try {
                if (context != null) {
                    dlg = new ProgressDialog(context);
                    dlg.setCancelable(true);
                    if (TextUtils.isEmpty(message)) {
                        message = "잠시만 기다려 주십시오.";
                    }
                    dlg.setMessage(message);
                    dlg.show();
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        // A new thread is created on every call, so calling start twice runs doAction twice.
        new Thread(new Runnable() {

            @Override
            public void run() {
            	try {
                    doAction(data);
                    handler.sendEmptyMessage(WHAT_SUCCESS);
                } catch (NetworkException e) {
                	// A server-supplied FineError takes precedence; its object travels in msg.obj
                	// and the exception's own message travels in the Bundle.
                	if (e.getFineError() != null) {
                		Message msg = handler.obtainMessage(WHAT_FINE_ERROR, e.getFineError());
                		Bundle bundle = new Bundle();
                		bundle.putString("message", e.message);
                		msg.setData(bundle);
                		handler.sendMessage(msg);
                	}
                	else {
	                    // The error code travels in arg1; an empty message becomes "unknown
	                    // exception" so onFail never receives an empty string from this path.
	                    Message msg = handler.obtainMessage(WHAT_FAIL, e.getCode(), 0,
	                            TextUtils.isEmpty(e.getLocalizedMessage()) ? "unknown exception" : e
	                                    .getLocalizedMessage());
	                    handler.sendMessage(msg);
                    }
                } 
            	catch (JSONException e) {
                    // Malformed JSON from doAction is reported under ERROR_JSON with a fixed
                    // message.
                    Message msg = handler.obtainMessage(WHAT_FAIL, NetworkException.ERROR_JSON, 0, "invalid response");
                    handler.sendMessage(msg);
                } 
            	finally {
                    // The dialog is dismissed on every exit path, including exceptions that are
                    // not caught here.
                    if (dlg != null) {
                        dlg.dismiss();
                        dlg = null;
                    }
                }
            }
        }).start();
        return this;
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the Command, so
     * callbacks run there; that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case WHAT_SUCCESS:
        		try {
                    if (listener != null) {
                        // Any exception thrown by the listener is caught and printed so it cannot
                        // escape handleMessage.
                        listener.onSuccess(instance, data);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
        		break;
        	case WHAT_FAIL:
                try {
                    if (listener != null) {
                        listener.onFail(instance, msg.arg1, (String) msg.obj);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
                break;
        	case WHAT_FINE_ERROR:
        		try {
        			NetworkException.FineError error = (NetworkException.FineError) msg.obj;
        			String message = msg.getData().getString("message");
        			
        			// A missing error or code 200 falls back to the exception's message, with code
        			// 0 when the error is null.
        			if (error == null || error.code == 200) {
        				if (listener != null) {
                            listener.onFail(instance, (error != null) ? error.code : 0, message);
                        }
        			} else {
        				// For any other code the server's own code and message are passed on: code
        				// 404 reaches onFail as 404 together with error.message.
        				int code = error.code;
        				
        				if (listener != null) {
                            listener.onFail(instance, code, error.message);
                        }
        			}
        		} catch (Exception e) {
                	e.printStackTrace();
                }
        		
        		break;
			}
        }
    };
}
