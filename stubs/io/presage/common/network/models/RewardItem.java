/* Stand-in for the Ogury (Presage) SDK (not the real library): only the members this project calls. */
package io.presage.common.network.models;

public class RewardItem {
}
