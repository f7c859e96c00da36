// Stand-in for the qimei SDK's async id listener.
package com.ola.qsea.sdk;

public interface IAsyncQseaListener {
    void onQseaDispatch(Qsea qsea);
}
