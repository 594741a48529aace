/*
 * Inherits every member of TodayModel and adds none of its own.
 */
package com.quarinex.jifen.model;

public class jifen_model extends TodayModel {
}
