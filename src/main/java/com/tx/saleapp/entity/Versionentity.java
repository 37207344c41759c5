package com.tx.saleapp.entity;

/**
 * The answer of getversion. Nothing reads it.
 */
public class Versionentity {
}
