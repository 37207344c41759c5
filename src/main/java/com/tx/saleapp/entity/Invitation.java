package com.tx.saleapp.entity;

/**
 * The answer of getInvitationInfo. Nothing reads it.
 */
public class Invitation {
}
