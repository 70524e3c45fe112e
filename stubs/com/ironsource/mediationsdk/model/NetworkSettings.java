// Stand-in of the mediation SDK: the settings of one network, handed to each ad unit.
package com.ironsource.mediationsdk.model;

public class NetworkSettings {
}
