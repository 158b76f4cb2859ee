/* Stand-in for the Instreamatic Adman SDK (not the real library): only the members this project calls. */
package com.instreamatic.adman.module;

/** A module bound to an Adman instance. */
public interface IAdmanModule {
}
