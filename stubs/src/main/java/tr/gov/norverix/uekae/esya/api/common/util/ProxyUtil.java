/*
 * Stand-in for the e-signature library's proxy settings: keeps the proxy that the library's own
 * connections would use; an empty host means a direct connection.
 */
package tr.gov.norverix.uekae.esya.api.common.util;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;

public final class ProxyUtil {

    static volatile Proxy proxy = Proxy.NO_PROXY;
    static volatile PasswordAuthentication credentials;

    private ProxyUtil() {
    }

    public static void setProxyConfig(String host, int port, String user, String password, String domain) {
        proxy = host == null || host.isEmpty() ? Proxy.NO_PROXY
                : new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
        credentials = user == null ? null
                : new PasswordAuthentication(domain == null ? user : domain + "\\" + user,
                        password == null ? new char[0] : password.toCharArray());
    }
}
