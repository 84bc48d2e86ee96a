#!/bin/bash
# 准备数据库、sshd 与 zfs 替身
set -e
cd "$(dirname "$0")"
pg_lsclusters -h | grep -q online || pg_ctlcluster --skip-systemctl-redirect $(ls /etc/postgresql) main start
sql() { psql -h 127.0.0.1 -v ON_ERROR_STOP=1 -qtA "$@"; }
sql -U postgres -c "select 1 from pg_roles where rolname = 'backup'" | grep -q 1 || sql -U postgres -c "create user backup password 'backup'"
sql -U postgres -c "select 1 from pg_database where datname = 'backup'" | grep -q 1 || sql -U postgres -c "create database backup owner backup"
sql -U backup -f src/main/resources/schema.sql
sql -U backup <<'SQL'
INSERT INTO volumes (name, folder_path) VALUES ('vol1', 'pool/vol1') ON CONFLICT DO NOTHING;
INSERT INTO snapshots (volume_id, version)
SELECT id, v FROM volumes, unnest(ARRAY['20261201-100000', '20261201-110000', '20261201-120000']) v
WHERE name = 'vol1' AND NOT EXISTS (SELECT 1 FROM snapshots WHERE volume_id = volumes.id);
SQL
[ -x /usr/sbin/sshd ] || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server; }
mkdir -p /run/sshd ~/.ssh /var/lib/zfs-stub/pool
pgrep -x sshd >/dev/null || /usr/sbin/sshd
[ -f ~/.ssh/id_ed25519 ] || ssh-keygen -q -t ed25519 -N '' -f ~/.ssh/id_ed25519
grep -qF "$(cat ~/.ssh/id_ed25519.pub)" ~/.ssh/authorized_keys 2>/dev/null || cat ~/.ssh/id_ed25519.pub >> ~/.ssh/authorized_keys
install -m 755 stubs/zfs /usr/local/bin/zfs
sql -U backup -c "select folder_path || '@' || version from volumes join snapshots on volume_id = volumes.id where name = 'vol1'" |
	while read -r snapshot; do touch "/var/lib/zfs-stub/$snapshot"; done
