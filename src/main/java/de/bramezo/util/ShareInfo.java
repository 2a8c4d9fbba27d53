/*
 * Holds the seven values of one share as an immutable record: the constructor stores each argument
 * unchanged and every getter returns its field, with no checks, defaults or conversions.
 */
package de.bramezo.util;

/**
 * A network share as FileSystem.createShare made it: the values that it took.
 */
public class ShareInfo
{
	/**
	 * All fields are final and set once in the constructor, so an instance never changes after it
	 * is built; null strings stay null.
	 */
	private final String shareName;
	private final int shareType;
	private final String description;
	private final String fsName;
	private final String accessList;
	private final int permissions;
	private final int maxAllowedUsers;

	public ShareInfo(String shareName, int shareType, String description, String fsName, String accessList,
			int permissions, int maxAllowedUsers)
	{
		this.shareName = shareName;
		this.shareType = shareType;
		this.description = description;
		this.fsName = fsName;
		this.accessList = accessList;
		this.permissions = permissions;
		this.maxAllowedUsers = maxAllowedUsers;
	}

	public String getShareName()
	{
		return shareName;
	}

	public int getShareType()
	{
		return shareType;
	}

	public String getDescription()
	{
		return description;
	}

	public String getFsName()
	{
		return fsName;
	}

	public String getAccessList()
	{
		return accessList;
	}

	public int getPermissions()
	{
		return permissions;
	}

	public int getMaxAllowedUsers()
	{
		return maxAllowedUsers;
	}
}
