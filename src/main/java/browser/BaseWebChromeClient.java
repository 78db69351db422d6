package browser;

import android.webkit.WebChromeClient;

/** The app's web chrome client: the platform's behaviour. */
public class BaseWebChromeClient extends WebChromeClient {
}
