// Stand-in for the host's workshop framework: not the host's code, written from this plug-in's callers.
package com.bea.workshop.common.upgrade;

public interface IProjectUpgradeParticipant {
}
