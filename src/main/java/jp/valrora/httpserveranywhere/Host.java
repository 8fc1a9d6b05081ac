/*
 * Pairs a bind address with the list of addresses shown to the user. LOOPBACK binds to localhost
 * only and reports that single address. WILD binds to all interfaces and reports every address of
 * every network interface.
 */
package jp.valrora.httpserveranywhere;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * ホストに関する列挙。
 */
public enum Host {
    /** loopbackアドレス */
    LOOPBACK {
        @Override
        public InetSocketAddress createAddress(int port) {
            // Resolving localhost limits the server to connections from this machine.
            return new InetSocketAddress("localhost", port);
        }

        @Override
        public List<InetAddress> getAddress() throws IOException {
            // loopbackアドレスの場合はlocalhostとして解決される
            InetAddress address = Inet4Address.getByName("localhost");
            return Collections.singletonList(address);
        }
    },
    /** ワイルドカード */
    WILD {
        @Override
        public InetSocketAddress createAddress(int port) {
            // The port-only constructor uses the wildcard address, so connections are accepted on
            // any interface.
            return new InetSocketAddress(port);
        }

        @Override
        public List<InetAddress> getAddress() throws IOException {
            Enumeration<NetworkInterface> interfaces = NetworkInterface
                .getNetworkInterfaces();
            // getNetworkInterfaces returns null when no interfaces are found, and an empty list is
            // returned in that case.
            if (interfaces == null) {
                return Collections.emptyList();
            }

            List<InetAddress> list = new ArrayList<InetAddress>();
            for (NetworkInterface nic : Collections.list(interfaces)) {
                // Includes loopback and IPv6 addresses, in interface enumeration order.
                list.addAll(Collections.list(nic.getInetAddresses()));
            }

            return list;
        }
    },;

    /**
     * ホストのアドレスを取得する。
     * 
     * @return アドレス
     * @throws IOException 入出力に関する例外が発生した場合
     */
    public abstract List<InetAddress> getAddress() throws IOException;

    /**
     * アドレスを生成する。
     * 
     * @param port ポート番号
     * @return アドレス
     */
    public abstract InetSocketAddress createAddress(int port);

}
