package com.ixledor.application.beans;

/**
 * Date header row of a circle chat, as DateItem is of the distress logs. The date is the
 * time_group key: epoch seconds as a decimal string.
 */
public class DateItemCircleChats extends DateItem
{
}
